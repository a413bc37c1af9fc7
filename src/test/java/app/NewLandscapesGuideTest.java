/*
 * Tests the guide that presents new landscapes and the NewLandscapeViewModel behind it. The tests
 * cover when the guide runs at start, its two paths, how landscapes and groups get marked
 * notified, and how the view model builds its items and selection. The first path opens the
 * landscape collection directly; the second path shows a dialog hosting a fragment. preset stores
 * a home and marks both tutorials complete so earlier guides are skipped. setNew flags one
 * landscape as new with a chosen notified state. showcase installs a fixed three-group showcase
 * model.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.guide.NewLandscapeViewModel;
import app.guide.NewLandscapesGuide;
import catalog.Item;
import catalog.Selection;
import core.Threads;
import yo.app.R;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.landscape.showcase.GroupModel;
import yo.lib.mp.model.landscape.showcase.ShowcaseLandscapeModel;
import yo.lib.mp.model.landscape.showcase.ShowcaseModel;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

@RunWith(RobolectricTestRunner.class)
public class NewLandscapesGuideTest {
    private static final String VALLEY = "com.landscape.valley", AIRPORT = "com.landscape.airport", VILLAGE = "com.yowindow.village";

    private static void preset() {
        AppRun.setHome();
        GeneralOptions.INSTANCE.setTutorialComplete(true);
        // Both tutorial flags are set, so neither the swipe nor the inspector guide runs first.
        GeneralOptions.INSTANCE.setTutorialInspectorComplete(true);
    }

    private static void setNew(String id, boolean notified) {
        LandscapeInfo info = LandscapeInfoCollection.get(id);
        info.setNew(true);
        info.setNotified(notified);
        info.apply();
    }

    private static boolean notified(String id) {
        return LandscapeInfoCollection.get(id).isNotified();
    }

    private static Bundle opened(AppRun run) {
        return shadowOf(run.activity()).getNextStartedActivity().getExtras();
    }

    private static GroupModel group(String id, boolean isNew, String... landscapes) {
        List<ShowcaseLandscapeModel> ls = new ArrayList<>();
        for (String l : landscapes) ls.add(new ShowcaseLandscapeModel(l));
        // The local model gets isNew and a second flag of false; the server model lists the
        // group's landscapes in order.
        return new GroupModel(id, new GroupModel.LocalModel(isNew, false), new GroupModel.ServerModel(id, ls));
    }

    /** g1: new group; g2, g3: old groups sharing VALLEY (new); AIRPORT new but notified. */
    private static List<GroupModel> showcase() {
        setNew(VALLEY, false);
        setNew(AIRPORT, true);
        ShowcaseModel model = YoModel.INSTANCE.getShowcaseRepo().getShowcaseModel();
        // VALLEY is new and not notified, AIRPORT is new but already notified, and only g1 is a
        // new group.
        model.setGroups(Arrays.asList(group("g1", true, VILLAGE), group("g2", false, VALLEY, AIRPORT), group("g3", false, VALLEY)));
        model.setLoaded(true);
        // setLoaded marks the showcase as loaded.
        return model.getGroups();
    }

    private static Item item(String id, String... landscapes) {
        Item item = new Item(id, id);
        for (String l : landscapes) item.items.add(new Selection(l, id));
        return item;
    }

    private static List<String> ids(List<Selection> items) {
        List<String> ids = new ArrayList<>();
        for (Selection s : items) ids.add(s.landscapeId);
        return ids;
    }

    @Test
    public void collectionPathSelectsHomeAndMarksNotifiedWhenPicked() {
        preset();
        setNew(VALLEY, false);
        // The home is selected by its own id rather than "#home".
        YoModel.INSTANCE.getLocationManager().setSelectedId("2643743");
        AppRun run = AppRun.start();
        assertTrue(run.guides().currentGuide() instanceof NewLandscapesGuide);
        // After 1000 ms VALLEY is still not notified. By 7000 ms the selection is reset to
        // "#home", VALLEY is notified, and the collection opens with scroll_to_middle false.
        run.advance(1000);
        assertFalse(notified(VALLEY));
        run.advance(6000);
        assertEquals("#home", YoModel.INSTANCE.getLocationManager().getSelectedId());
        assertTrue(notified(VALLEY));
        assertFalse(opened(run).getBoolean("extra_scroll_to_middle"));
    }

    @Test
    public void landscapesThatCannotBeShownAreMarkedNotified() {
        preset();
        setNew(VALLEY, false);
        GeneralSettings.setNewLandscapesNotificationPending(true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 19 only around start and restored in finally. At that level the guide
        // does not run, yet VALLEY is marked notified and the pending flag is cleared.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            AppRun run = AppRun.start();
            assertFalse(run.guides().currentGuide() instanceof NewLandscapesGuide);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(notified(VALLEY));
        assertFalse(GeneralSettings.isNewLandscapesNotificationPending());
    }

    private static Dialog startDialogPath(AppRun[] out) {
        preset();
        GeneralSettings.setNewLandscapesNotificationPending(true);
        // The one-element array hands the AppRun back to the caller while the helper returns the
        // dialog.
        AppRun run = out[0] = AppRun.start();
        // With the pending flag set, the guide takes the dialog path, which shows the dialog and
        // its fragment within 6000 ms.
        run.advance(6000);
        Dialog dialog = AppRun.dialog();
        assertTrue(dialog.isShowing());
        assertNotNull(run.screen().getFragmentManager().findFragmentById(R.id.fragment_container));
        return dialog;
    }

    private static void assertAppliedAndNotified(AppRun run, Dialog dialog) {
        run.idle();
        assertFalse(dialog.isShowing());
        assertNull(run.screen().getFragmentManager().findFragmentById(R.id.fragment_container));
        assertFalse(GeneralSettings.isNewLandscapesNotificationPending());
        // The first showcase group is g1 only if showcase() was called; that holds for the loaded
        // groups here.
        assertTrue(YoModel.INSTANCE.getShowcaseRepo().getShowcaseModel().getGroups().get(0).getLocalModel().isNotified());
        // About 6 s after the dialog closes, the landscapes screen opens scrolled to VALLEY and
        // centred.
        run.advance(6000);
        Bundle extras = opened(run);
        assertEquals(VALLEY, extras.getString("extra_scroll_to_landscape"));
        assertTrue(extras.getBoolean("extra_scroll_to_middle"));
    }

    @Test
    public void dialogPathTryOpensSelectedNewLandscape() {
        CountDownLatch read = new CountDownLatch(1);
        // Holds the showcase read until the dialog shows, so the items arrive through its listener.
        Threads.background.post(() -> {
            try {
                read.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        AppRun[] run = new AppRun[1];
        Dialog dialog = startDialogPath(run);
        Button ok = dialog.findViewById(R.id.ok_button);
        // The OK button stays disabled until the held read is released and the items arrive.
        assertFalse(ok.isEnabled());
        read.countDown();
        run[0].idle();
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertAppliedAndNotified(run[0], dialog);
    }

    @Test
    public void dialogPathBackAlsoAppliesSelection() {
        AppRun[] run = new AppRun[1];
        Dialog dialog = startDialogPath(run);
        // Cancelling the dialog applies the selection just as OK does.
        dialog.cancel();
        assertAppliedAndNotified(run[0], dialog);
    }

    @Test
    public void composeItemListPutsSingleNewLandscapesFirstOnceAndNewGroupsWhole() {
        showcase();
        // VALLEY is shared by g2 and g3 but appears once, in the leading "newww" item. AIRPORT is
        // already notified and is left out. The old groups are dropped, and the new group g1 is
        // kept whole, giving two items.
        List<Item> items = new NewLandscapeViewModel().composeItemList();
        assertEquals(2, items.size());
        assertEquals("newww", items.get(0).id);
        assertEquals(Arrays.asList(VALLEY), ids(items.get(0).items));
        assertEquals("g1", items.get(1).id);
        assertEquals(Arrays.asList(VILLAGE), ids(items.get(1).items));
    }

    @Test
    public void getSelectedLandscapeIdPrefersFirstRealGroup() {
        NewLandscapeViewModel vm = new NewLandscapeViewModel();
        // With no items or an empty list there is no selection.
        assertNull(vm.getSelectedLandscapeId());
        vm.itemsChanged.set(new ArrayList<>());
        assertNull(vm.getSelectedLandscapeId());
        // If "newww" is the only item, its first landscape is selected. Otherwise the first
        // landscape of the first item that is not "newww" wins, so [g2, g1] selects AIRPORT.
        vm.itemsChanged.set(Arrays.asList(item("newww", VALLEY)));
        assertEquals(VALLEY, vm.getSelectedLandscapeId());
        vm.itemsChanged.set(Arrays.asList(item("newww", VALLEY), item("g1", VILLAGE, AIRPORT)));
        assertEquals(VILLAGE, vm.getSelectedLandscapeId());
        vm.itemsChanged.set(Arrays.asList(item("g2", AIRPORT), item("g1", VILLAGE)));
        assertEquals(AIRPORT, vm.getSelectedLandscapeId());
    }

    @Test
    public void onGuideFinishMarksPendingOnlyWhenNotCancelled() {
        List<GroupModel> groups = showcase();
        GeneralSettings.setNewLandscapesNotificationPending(true);
        NewLandscapeViewModel vm = new NewLandscapeViewModel();
        // loadItems runs first so the view model knows which landscapes and groups to mark.
        vm.loadItems();
        // A cancelled finish changes nothing: the pending flag stays set and nothing is marked
        // notified.
        vm.onGuideFinish(true);
        assertTrue(GeneralSettings.isNewLandscapesNotificationPending());
        assertFalse(notified(VALLEY));
        assertFalse(groups.get(0).getLocalModel().isNotified());
        // A normal finish clears the pending flag and marks VALLEY and the new group g1 notified,
        // while the old group g2 stays unmarked.
        vm.onGuideFinish(false);
        assertFalse(GeneralSettings.isNewLandscapesNotificationPending());
        assertTrue(notified(VALLEY));
        assertTrue(groups.get(0).getLocalModel().isNotified());
        assertFalse(groups.get(1).getLocalModel().isNotified());
    }
}
