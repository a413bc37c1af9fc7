/*
 * Runs MainActivity's first-launch guide chain under Robolectric. Each test presets prefs such as
 * the home location and tutorial flags, starts the app through AppRun, and moves the main looper
 * clock to see which guide runs and what it shows. Helpers reach into the main view's display
 * children to find the hint box, the finger sprite and the live button. A time swipe is simulated
 * by firing the swipe controller's start and end events around a jump in the moment's time. The
 * tests pin the order home search, time swipe, inspector, landscape discovery, and the timing
 * rules of TimedLaunchController.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.TimeZone;
import java.util.function.Function;

import app.guide.*;
import controller.BaseController;
import rs.lib.mp.event.Event;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.TouchEvent;
import rs.lib.mp.time.Moment;
import ui.Button;
import ui.HintBox;
import view.MainView;
import yo.activity.LandscapesActivity;
import yo.lib.mp.gl.landscape.core.SwipeController;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.UiOptions;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchChainTest {
    private static final long HOUR = 3600_000L;
    private AppRun run;

    @After
    public void tearDown() {
        // One test sets the default zone to GMT+9; passing null restores the system default so
        // later tests are not affected.
        TimeZone.setDefault(null);
        // The app is destroyed even when an assertion failed, so the next test starts a fresh
        // activity.
        if (run != null) run.controller.pause().stop().destroy();
    }

    private AppRun start() {
        return run = AppRun.start();
    }

    private MainView world() {
        return run.screen().getHostScreen().getScreenView().getMainView();
    }

    private Moment moment() {
        return run.screen().getHostScreen().getModel().getMomentModel().moment;
    }

    /**
     * Returns the first direct child of the main view that has the given type and passes match, or
     * null if none does. Nested children are not searched.
     */
    private <T> T child(Class<T> type, Function<T, Boolean> match) {
        for (DisplayObject d : world().getChildren()) {
            if (type.isInstance(d) && match.apply(type.cast(d))) return type.cast(d);
        }
        return null;
    }

    private HintBox hint() {
        return child(HintBox.class, h -> true);
    }

    private boolean liveBlinking() {
        return ((Button) world().getTimeControls().getLiveControl().getButton()).isBlinking();
    }

    /**
     * Between the start and end events the moment moves forward by ms, so the guide sees a swipe
     * that shifted time by exactly that amount. idle() then lets the guide's posted work run.
     */
    private void swipe(long ms) {
        SwipeController swipes = world().getLandscape().getSwipeController();
        swipes.onSwipeStart.fire(new Event("start"));
        moment().setTime(moment().getTime() + ms);
        swipes.onSwipeEnd.fire(new Event("end"));
        run.idle();
    }

    /**
     * With the tutorial complete, the chain skips the time swipe guide.
     */
    private static void setTutorialDone() {
        GeneralOptions.INSTANCE.setTutorialComplete(true);
    }

    @Test
    public void homeGuideFinishesOnFixedHomeAndSwipeTutorialFollows() {
        start();
        BaseController home = run.guides().currentGuide();
        assertTrue(home instanceof InitialLocationSearchGuide);
        AppRun.setHome();
        run.idle();
        assertTrue(home.isFinished);
        // While the swipe tutorial is starting, the window's button controller is not started.
        assertFalse(run.screen().getHostScreen().getWin().getUiManager().getButtonController().isStarted());
        assertTrue(run.guides().currentGuide() instanceof TimeSwipeGuide);
        assertEquals("Swipe the screen to see weather changes over time", hint().getText());
    }

    @Test
    public void timeSwipeTutorialTakesTwoLongSwipesAndLive() {
        AppRun.setHome();
        start();
        assertTrue(run.guides().currentGuide() instanceof TimeSwipeGuide);
        // The hint and finger appear between 4800 and 5000 ms after start: there is none at 4800
        // and both are shown at 5000.
        run.advance(4800);
        assertNull(hint());
        run.advance(200);
        assertNotNull(child(Sprite.class, s -> "finger".equals(s.getName()) && s.isVisible()));
        assertEquals("Swipe the screen to see weather changes over time", hint().getText());
        // The first three-hour swipe changes the hint; the second starts the live button blinking.
        // Going live and waiting 2 s stops the blink, stores the tutorial as complete and moves on
        // to the inspector guide.
        swipe(3 * HOUR);
        assertEquals("And one more time", hint().getText());
        swipe(3 * HOUR);
        assertTrue(liveBlinking());
        moment().setLive();
        run.advance(2000);
        assertFalse(liveBlinking());
        assertTrue(GeneralOptions.INSTANCE.isTutorialComplete());
        assertTrue(run.guides().currentGuide() instanceof GuideContext.InspectorGuide);
    }

    @Test
    public void swipeShorterThanTwoHoursDoesNotCount() {
        // The two-hour rule is checked under a non-UTC default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+9"));
        AppRun.setHome();
        start();
        run.advance(5000);
        // 2 h - 1 ms is 7,199,999 ms, which does not count, so the first hint stays. The sequence
        // is: 2 h counts once, 2 h - 1 is ignored so there is no blink yet, and a second 2 h makes
        // the live button blink.
        swipe(2 * HOUR - 1);
        assertEquals("Swipe the screen to see weather changes over time", hint().getText());
        swipe(2 * HOUR);
        swipe(2 * HOUR - 1);
        assertFalse(liveBlinking());
        swipe(2 * HOUR);
        assertTrue(liveBlinking());
    }

    @Test
    public void inspectorGuideOpensInspectorThenDiscoveryFollows() {
        AppRun.setHome();
        setTutorialDone();
        start();
        BaseController guide = run.guides().currentGuide();
        assertTrue(guide instanceof GuideContext.InspectorGuide);
        // With the tutorial done, the inspector guide opens the inspector by itself within 5 s,
        // finishes, and hands over to the discovery guide.
        run.advance(5000);
        assertTrue(run.screen().getHostScreen().getWin().getInspectorController().isOpen());
        assertTrue(guide.isFinished);
        assertTrue(run.guides().currentGuide() instanceof LandscapeDiscoveryGuide);
    }

    @Test
    public void discoveryGuideOpensLandscapesWithExtrasAndReadsResult() {
        AppRun.setHome();
        setTutorialDone();
        // Both tutorial flags are set, so the discovery guide comes first.
        GeneralOptions.INSTANCE.setTutorialInspectorComplete(true);
        start();
        LandscapeDiscoveryGuide guide = (LandscapeDiscoveryGuide) run.guides().currentGuide();
        // These fields are set before the launch time, so the started intent carries them as
        // extras.
        guide.scrollTarget = "com.yowindow.village";
        guide.showGalleryButtons = true;
        ShadowActivity activity = shadowOf((Activity) run.activity());
        // The landscapes screen starts between 6400 and 6500 ms: there is none after 6400 and one
        // after another 100.
        run.advance(5000);
        run.advance(1400);
        assertNull(activity.getNextStartedActivityForResult());
        run.advance(100);
        Intent intent = activity.getNextStartedActivityForResult().intent;
        assertEquals(LandscapesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.yowindow.village", intent.getStringExtra("extra_scroll_to_landscape"));
        assertFalse(intent.getBooleanExtra("extra_scroll_to_middle", true));
        assertTrue(intent.getBooleanExtra("extra_gallery_and_camera_buttons_discovery", false));
        // The guide is asked to finish before the result arrives. After a result whose discovery
        // extra is true, it holds a pending discovery, is finished, and no guide follows it.
        guide.requestFinish();
        activity.receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_gallery_and_camera_buttons_discovery", true));
        run.idle();
        assertTrue(guide.hasPendingDiscovery);
        assertTrue(guide.isFinished);
        assertNull(run.guides().currentGuide());
    }

    @Test
    public void startFirstGuideFollowsBranchOrder() {
        // The property is set only around start and cleared in finally so it cannot reach later
        // tests. After such a start no guide is current, and startFirstGuide throws until the
        // splash controller is made inactive.
        System.setProperty("yo.splash", "true");
        try {
            start();
        } finally {
            System.clearProperty("yo.splash");
        }
        GuideContext splashed = run.guides();
        assertNull(splashed.currentGuide());
        assertThrows(IllegalStateException.class, splashed::startFirstGuide);
        run.screen().getMainController().getSplashController().setActive(false);

        // The branch order is: no home gives the location search; a home with the tutorial
        // unfinished gives the time swipe; a finished tutorial with the HUD hidden gives the
        // landscape notification controller; a visible HUD gives the inspector guide.
        assertFirst(InitialLocationSearchGuide.class);
        AppRun.setHome();
        assertFirst(TimeSwipeGuide.class);
        setTutorialDone();
        UiOptions.Hud.INSTANCE.setVisible(false);
        assertFirst(LandscapeNotificationController.class);
        UiOptions.Hud.INSTANCE.setVisible(true);
        assertFirst(GuideContext.InspectorGuide.class);
    }

    private void assertFirst(Class<?> expected) {
        // A fresh GuideContext on the running window reads the current prefs. A second
        // startFirstGuide on the same context must throw. Disposing and idling leaves no guide
        // behind for the next check.
        GuideContext context = new GuideContext(run.screen().getHostScreen().getWin());
        context.startFirstGuide();
        assertEquals(expected, context.currentGuide().getClass());
        assertThrows(IllegalStateException.class, context::startFirstGuide);
        context.dispose();
        run.idle();
    }

    /**
     * Counts launch calls in place of real work, so only TimedLaunchController's timing is tested.
     */
    static class Counting extends TimedLaunchController {
        int launches;

        Counting(GuideContext host) {
            super(host);
        }

        @Override
        protected void launch() {
            launches++;
        }
    }

    @Test
    public void timedLaunchWaitsFiveQuietSecondsWhileResumedAndLaunchesOnce() {
        start();
        Counting guide = new Counting(run.guides());
        run.guides().addGuide(guide);
        // The touch at 4000 ms restarts the five-second quiet wait, so there is still no launch at
        // 8000. Ten seconds spent paused do not count. After resume the launch comes at exactly
        // 5000 ms, not at 4990.
        run.advance(4000);
        run.screen().getHostScreen().getScreenView().getOnTouch().fire(new TouchEvent());
        run.advance(4000);
        assertEquals(0, guide.launches);
        run.controller.pause();
        run.advance(10_000);
        assertEquals(0, guide.launches);
        run.controller.resume();
        run.advance(4990);
        assertEquals(0, guide.launches);
        run.advance(10);
        assertEquals(1, guide.launches);
        // Once launched, later touches and pause or resume cycles bring no second launch, even
        // after 20 s.
        run.screen().getHostScreen().getScreenView().getOnTouch().fire(new TouchEvent());
        run.controller.pause();
        run.controller.resume();
        run.advance(20_000);
        assertEquals(1, guide.launches);
        assertTrue(guide.isLaunched());
    }

    @Test
    public void cancelledGuideEndsTheChain() {
        start();
        BaseController home = run.guides().currentGuide();
        // A guide cancelled before the home is set ends the chain: no guide follows, and the
        // tutorial stays incomplete.
        home.cancel();
        AppRun.setHome();
        run.advance(10_000);
        assertTrue(home.isCancelled);
        assertNull(run.guides().currentGuide());
        assertFalse(GeneralOptions.INSTANCE.isTutorialComplete());
    }
}
