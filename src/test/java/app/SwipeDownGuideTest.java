/*
 * Tests the tutorial that teaches dragging the weather HUD up and tapping the temperature to bring
 * it back, both through the launch's guide choice and through a TutorialHudSwipeController built
 * by thsc. The helpers find the finger, hint label and close button among the landscape's
 * children, so a null from them means that overlay is gone. expand changes the HUD and idles so
 * the controller's listeners run before assertions, and tick drives frames for time-based steps.
 */
package app;

import static app.guide.TutorialHudSwipeController.FULL_MODE;
import static app.guide.TutorialHudSwipeController.SWIPE_DOWN_MODE;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.guide.LandscapeNotificationController;
import app.guide.TutorialHudSwipeController;
import controller.BaseController;
import g7.Label;
import glscreen.Landscape;
import pe.Hud;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.UiOptions;

@RunWith(RobolectricTestRunner.class)
public class SwipeDownGuideTest {
    static final String UP = "To hide weather information, drag it upwards";
    static final String TAP = "Tap the temperature to reveal weather information";
    AppRun run;
    int finished;

    Landscape land() { return run.screen().getHostScreen().getSession().getLandscape(); }
    Hud hud() { return land().getHud(); }
    DisplayObject child(String name) {
        for (DisplayObject d : land().getChildren()) if (name.equals(d.getName())) return d;
        return null;
    }
    Label label() {
        // The hint is the one Label child without a name; the close button is also a Label but is
        // named, so it is skipped here.
        for (DisplayObject d : land().getChildren()) if (d instanceof Label && d.getName() == null) return (Label) d;
        return null;
    }
    Label close() { return (Label) child("close-button"); }
    GeneralOptions opts() { return GeneralOptions.INSTANCE; }
    void expand(boolean v) { hud().setExpanded(v); run.idle(); }
    /**
     * Runs n frames of ms each, e.g. 124 × 16 = 1984 ms.
     */
    void tick(long ms, int n) { for (int i = 0; i < n; i++) run.screen().getHostScreen().getScreenView().tick(ms); }

    @After
    public void end() {
        if (run != null) run.controller.pause().stop().destroy();
        run = null;
    }

    /**
     * Ends any earlier run, then sets the HUD state before creating the controller and the saved
     * mode before start, since the tests show both decide the first step.
     */
    TutorialHudSwipeController thsc(int mode, boolean expanded) {
        end();
        run = AppRun.start();
        hud().setExpanded(expanded);
        TutorialHudSwipeController c = run.screen().getHostScreen().createTutorialHudSwipeController();
        c.setSavedMode(mode);
        c.getFinishedEvent().add(e -> finished++);
        c.start();
        return c;
    }

    void assertEnded(int times) {
        assertEquals(times, finished);
        assertNull(child("finger"));
        assertNull(label());
        assertNull(close());
    }

    @Test
    public void startLaunchesSwipeDownGuideOnceAndEndsItWhenHudExpands() {
        AppRun.setHome();
        opts().setTutorialComplete(true);
        UiOptions.Hud.INSTANCE.setVisible(false);
        run = AppRun.start();
        // With home set, the tutorial done and the HUD hidden, the launch picks
        // LandscapeNotificationController; asking for the swipe guide adds its hint without
        // replacing that guide.
        BaseController guide = run.guides().currentGuide();
        assertTrue(guide instanceof LandscapeNotificationController);
        run.guides().showSwipeGuide();
        assertSame(guide, run.guides().currentGuide());
        assertEquals(TAP, label().getText());
        expand(false);
        assertSame(guide, run.guides().currentGuide());
        // Collapsing leaves the guide running; only expanding completes the swipe-down step and
        // clears the current guide.
        expand(true);
        assertTrue(opts().isTutorialSwipeDownComplete());
        assertNull(run.guides().currentGuide());
        assertNull(child("finger"));
    }

    @Test
    public void fullModeSwipesUpThenTapsToExpand() {
        // From an expanded HUD, full mode shows the drag-up hint with the finger; collapsing
        // switches to the tap hint and hides the finger, and the step is complete only after
        // expanding again.
        thsc(FULL_MODE, true);
        assertEquals(UP, label().getText());
        assertTrue(child("finger").isVisible());
        expand(false);
        assertEquals(TAP, label().getText());
        assertFalse(child("finger").isVisible());
        assertFalse(opts().isTutorialSwipeDownComplete());
        expand(true);
        assertTrue(opts().isTutorialSwipeDownComplete());
        assertEnded(1);
    }

    @Test
    public void swipeDownModeEndsOnExpand() {
        thsc(SWIPE_DOWN_MODE, false);
        assertEquals(TAP, label().getText());
        expand(true);
        assertTrue(opts().isTutorialSwipeDownComplete());
        assertEnded(1);
    }

    @Test
    public void fullModeFromCollapsedRepeatsSwipeUpAndEndsOnCollapse() {
        thsc(FULL_MODE, false);
        assertEquals(TAP, label().getText());
        // Starting collapsed, expanding completes the step but then repeats the drag-up hint, and
        // the tutorial ends only on the next collapse, without counting as cancelled.
        expand(true);
        assertTrue(opts().isTutorialSwipeDownComplete());
        assertEquals(UP, label().getText());
        assertEquals(0, finished);
        expand(false);
        assertEnded(1);
        assertFalse(opts().isTutorialSwipeDownCancelled());
    }

    @Test
    public void closeButtonShowsTwoSecondsIntoRepeatedSwipeUpAndCancels() {
        thsc(FULL_MODE, false);
        expand(true);
        // 1984 ms into the repeated drag-up the close button is still hidden; one 17 ms frame
        // more, 2001 ms, shows it.
        tick(16, 124);
        assertFalse(close().isVisible());
        tick(17, 1);
        assertTrue(close().isVisible());
        // Closing cancels the tutorial and leaves the HUD bar progress at 0 and the inspector
        // folder fully opaque.
        close().click();
        run.idle();
        assertTrue(opts().isTutorialSwipeDownCancelled());
        assertEquals(0f, hud().getBar().getProgress(), 0f);
        assertEquals(1f, land().getPanels().getInspectorFolder().getAlpha(), 0f);
        assertEnded(1);
    }

    @Test
    public void closeButtonStaysHiddenWhenTimeoutEndsOutsideSwipeUp() {
        TutorialHudSwipeController c = thsc(FULL_MODE, true);
        expand(false);
        // 200 frames of 16 ms, 3200 ms, pass during the tap step, so the close button never
        // appears; stop still fires one finished event.
        tick(16, 200);
        assertFalse(close().isVisible());
        c.stop();
        assertEnded(1);
        assertFalse(opts().isTutorialSwipeDownCancelled());
    }

    /**
     * Lays out first so positions are current, then expects the finger centred on the anchor's
     * centre shifted by dx, dy, where the HUD offset applies to anchors inside the HUD.
     */
    void assertFinger(DisplayObject anchor, float dx, float dy) {
        run.screen().getHostScreen().getScreenView().getMainView().layout();
        DisplayObject f = child("finger");
        assertEquals(dx + anchor.getX() + anchor.getWidth() / 2, f.getX(), 0.01f);
        assertEquals(dy + anchor.getY() + anchor.getHeight() / 2, f.getY(), 0.01f);
    }

    /**
     * Expects the label top at the truncated bottom of the HUD and its bar plus below scaled
     * pixels, horizontally centred, with the close button's centre on the label's top-right
     * corner.
     */
    void assertLabel(float below) {
        float s = run.screen().getHostScreen().getSession().getStage().getMetrics().getScale();
        float w = run.screen().getHostScreen().getSession().getStage().getWidth();
        Label l = label(), c = close();
        assertEquals((int) (hud().getY() + hud().getHeight() + hud().getBar().getBarHeight()) + (int) (below * s), l.getY(), 0f);
        assertEquals((int) (w / 2 - l.getWidth() / 2), l.getX(), 0f);
        assertEquals(l.getX() + l.getWidth(), c.getX() + c.getWidth() / 2, 0.01f);
        assertEquals(l.getY(), c.getY() + c.getHeight() / 2, 0.01f);
    }

    @Test
    public void fingerAndLabelFollowTheirAnchors() {
        thsc(FULL_MODE, true);
        Landscape.Panels p = land().getPanels();
        Hud h = hud();
        // Anchor order: an open inspector wins, then the time bar when the folder is closed, then
        // the indicator once the time bar is hidden.
        p.getInspectorFolder().setOpen(true);
        assertFinger(p.getInspector(), h.getX(), h.getY());
        p.getInspectorFolder().setOpen(false);
        assertFinger(land().getControls().getTimeBar(), 0, 0);
        land().getControls().getTimeBar().setVisible(false);
        assertFinger(p.getIndicator(), h.getX(), h.getY());
        assertLabel(25);
        expand(false);
        expand(true);
        thsc(SWIPE_DOWN_MODE, false);
        h = hud();
        p = land().getPanels();
        // In swipe-down mode the finger sits lower, by half the indicator height plus 2 scaled
        // pixels, and the label sits 50 rather than 25 scaled pixels below the HUD.
        assertFinger(p.getIndicator(), h.getX(), h.getY() + p.getIndicator().getHeight() / 2
            + 2 * run.screen().getHostScreen().getSession().getStage().getMetrics().getScale());
        assertLabel(50);
    }
}
