package app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.guide.GuideContext;
import screen.LandscapeScreen;
import yo.activity.MainActivity;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;

/** Starts MainActivity on the state a test presets, and moves the main looper's clock. */
public final class AppRun {
    public final ActivityController<MainActivity> controller;

    private AppRun(ActivityController<MainActivity> controller) {
        this.controller = controller;
    }

    /**
     * Outlives a single test, so the next start can close the previous run.
     */
    private static AppRun last;

    /** Starts MainActivity; the app of an earlier start is closed first, as a new launch does. */
    public static AppRun start() {
        // Checks isDestroyed so that a run a test's teardown already closed is not torn down
        // again.
        if (last != null && !last.activity().isDestroyed()) last.controller.pause().stop().destroy();
        // setup() takes the activity through create, start and resume; idle then drains what those
        // steps posted.
        last = new AppRun(Robolectric.buildActivity(MainActivity.class).setup());
        last.idle();
        return last;
    }

    /** A fixed home in London, as the location search sets it. */
    public static void setHome() {
        // Tests look this location up again by the id "2643743".
        LocationInfoCollection.put(new LocationInfo("2643743", "London", "Europe/London", 51.5, -0.12, null));
        LocationManager manager = YoModel.INSTANCE.getLocationManager();
        manager.setFixedHomeId("2643743");
        // apply fires onChange; tests rely on that event to finish the location search guide.
        manager.apply();
    }

    /** Runs the main looper and waits for background work to come back to it. */
    public void idle() {
        // Twenty rounds with 10 ms sleeps, about 200 ms of real time, give background threads a
        // chance to post back; the final idle runs whatever the last sleep let in.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    public void advance(long ms) {
        // Moves the looper clock by ms, runs the timers that fall due in that span, then drains
        // what they posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public LandscapeScreen screen() {
        return activity().getLandscapeScreen();
    }

    public GuideContext guides() {
        return screen().getGuideContext();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
