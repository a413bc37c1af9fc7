/*
 * Checks the dialogs shown at launch for the home landscape's trial: over, rewarded or expired. It
 * also checks which landscape each button or cancel leaves for the home and geo locations. start
 * presets both locations to one landscape id and stores the trial counter, timestamp and reward
 * flag before launching. The helpers flatten a dialog's visible views into "text|" and "[image]|"
 * tokens, click a button by its text, and drive the landscape picker activity by hand to feed its
 * result back.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reward.RewardedUnlock;
import yo.activity.LandscapesActivity;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

@RunWith(RobolectricTestRunner.class)
public class LandscapeTrialControllerTest {
    static final String OCEAN = "com.yowindow.ocean", VILLAGE = "com.yowindow.village";
    static AppRun run;

    @After
    public void close() {
        // run is static, so it is cleared after each test; a test that never starts the app then
        // does not destroy an earlier run again.
        if (run != null) run.controller.pause().stop().destroy();
        run = null;
    }

    /** Home (and the geo location) use landscape id, whose trial has these days, start and reward. */
    static AppRun start(String id, int days, long since, boolean rewarded) {
        AppRun.setHome();
        // get builds a fresh object from the stored JSON, so the edit changes nothing stored until
        // apply() below.
        LocationInfo home = LocationInfoCollection.get("2643743");
        home.setLandscapeId(id);
        home.apply();
        YoModel.INSTANCE.getLocationManager().getGeoLocationInfo().setLandscape(id);
        LandscapeInfo info = LandscapeInfoCollection.get(id);
        // A landscape the collection does not know, such as "my.landscape", gets a new info
        // record.
        if (info == null) info = new LandscapeInfo(id);
        info.setTrialDaysCounter(days);
        info.setTrialTimestamp(since);
        info.setRewardedTrial(rewarded);
        info.apply();
        return run = AppRun.start();
    }

    static AppRun startOver() {
        // A counter of 0 and a timestamp of 0 give the over-trial dialog that
        // overTrialAtStartShowsSelectDialog expects.
        return start(OCEAN, 0, 0, false);
    }

    /**
     * Walks the tree depth first, and a hidden view contributes nothing, its children included.
     * For example, a title, a text and an image yield "Ocean|...|[image]|".
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : v instanceof ImageView ? "[image]|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static String shown() {
        Dialog d = AppRun.dialog();
        assertTrue(d.isShowing());
        return texts(d.getWindow().getDecorView());
    }

    static void click(String text) {
        View root = AppRun.dialog().getWindow().getDecorView();
        // The button must be among the visible tokens before the tree is searched for it.
        assertTrue(shown().contains(text + "|"));
        click(root, text);
    }

    static boolean click(View v, String text) {
        // Returns the result of performClick; a match whose click returns false lets the search go
        // on to later views.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Returns "homeLandscape,geoLandscape" so both locations are checked in one assertion.
     */
    static String landscapes() {
        return LocationInfoCollection.get("2643743").getLandscapeId() + "," + YoModel.INSTANCE.getLocationManager().getGeoLocationInfo().getLandscape();
    }

    @Test
    public void overTrialAtStartShowsSelectDialog() {
        startOver();
        assertEquals("Landscape trial period is over|Unlock landscape|Try for 3 days|Select a landscape|", shown());
    }

    @Test
    public void rewardedTrialShowsUnlocked() {
        start(OCEAN, 7, 1, true);
        assertEquals("Landscape \"Ocean\" unlocked.|You can use the landscape for 3 days.|", shown());
    }

    @Test
    public void expiredTrialShowsTitleAndImage() {
        start(OCEAN, 7, 1, false);
        assertTrue(shown(), shown().startsWith("Ocean|\"Ocean\" landscape is a part of Full Version. However, you can try it now.|[image]|"));
    }

    @Test
    public void expiredTrialWithoutManifestShowsQuestionMark() {
        start("my.landscape", 7, 1, false);
        assertTrue(shown(), shown().startsWith("?|\"?\" landscape is a part of Full Version. However, you can try it now.|All the"));
    }

    @Test
    public void cancelFallsBackToVillage() {
        startOver();
        // Cancelling the over-trial dialog sets both home and geo to the village landscape.
        AppRun.dialog().cancel();
        run.idle();
        assertEquals(VILLAGE + "," + VILLAGE, landscapes());
    }

    @Test
    public void lockedUnlockResultFallsBackToVillage() {
        startOver();
        // Without a granted reward, "Try for 3 days" falls back to the village for both locations.
        click("Try for 3 days");
        run.idle();
        assertEquals(VILLAGE + "," + VILLAGE, landscapes());
    }

    @Test
    public void grantedUnlockShowsUnlocked() {
        startOver();
        // With the next unlock granted for 3 days, the trial becomes rewarded with a counter of 3
        // and is not over now. Both locations keep the ocean landscape and the unlocked dialog
        // follows.
        RewardedUnlock.grantNextForTest(3);
        click("Unlock landscape");
        run.idle();
        LandscapeInfo info = LandscapeInfoCollection.get(OCEAN);
        assertTrue(info.isRewardedTrial());
        assertEquals(3, info.getTrialDaysCounter());
        assertFalse(info.isTrialOver(System.currentTimeMillis()));
        assertEquals(OCEAN + "," + OCEAN, landscapes());
        assertEquals("Landscape \"Ocean\" unlocked.|You can use the landscape for 3 days.|", shown());
    }

    /** Opens the landscape screen from the select dialog and returns its result, picking id (or none). */
    static Dialog select(AppRun run, String id) {
        Dialog d = AppRun.dialog();
        click("Select a landscape");
        // Choosing select closes the dialog and marks the screen as selecting a landscape until
        // the result comes back.
        assertFalse(d.isShowing());
        assertTrue(run.screen().isLandscapeSelection());
        Activity main = run.activity();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LandscapesActivity.class.getName(), started.getComponent().getClassName());
        // The picker is built from the intent the main activity started. Its result code and
        // result intent, whether from a pick or a plain finish, are delivered back with
        // receiveResult.
        LandscapesActivity screen = Robolectric.buildActivity(LandscapesActivity.class, started).setup().get();
        if (id != null) screen.pick(id); else screen.finish();
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        run.idle();
        assertFalse(run.screen().isLandscapeSelection());
        return d;
    }

    @Test
    public void pickedLandscapeClosesSelectDialog() {
        startOver();
        assertFalse(select(run, VILLAGE).isShowing());
    }

    @Test
    public void noPickShowsSelectDialogAgain() {
        startOver();
        // With no pick, the same over-trial dialog is shown again.
        assertTrue(select(run, null).isShowing());
        assertEquals("Landscape trial period is over|Unlock landscape|Try for 3 days|Select a landscape|", shown());
    }
}
