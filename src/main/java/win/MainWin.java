/*
 * Gives controllers one window object for reaching the main screen's fragment, activity, thread
 * controller and display tree. Every getter forwards to the HostScreen passed in, mostly through
 * its screen view. Nothing is cached, so each call reads whatever the screen currently returns.
 */
package win;

import android.app.Activity;

import controller.GuideWin;
import core.ThreadController;
import je.InspectorController;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;
import screen.HostScreen;
import screen.LandscapeScreen;
import stage.Scene;
import stage.StageHost;
import ui.Host;
import ui.UiManager;

/** The main window: the fragment, the activity and the stage of the main screen. */
public class MainWin implements GuideWin, StageHost, Host {
    /**
     * This is the only state, and every method reads through it, so this window is only as ready
     * as the screen it wraps.
     */
    private final HostScreen screen;

    public MainWin(HostScreen screen) {
        this.screen = screen;
    }

    @Override
    public HostScreen getScreen() {
        return screen;
    }

    public LandscapeScreen getFragment() {
        return screen.getFragment();
    }

    public Activity getActivity() {
        return screen.getActivity();
    }

    public InspectorController getInspectorController() {
        return screen.getScreenView().getInspectorController();
    }

    public UiManager getUiManager() {
        return screen.getScreenView().getUiManager();
    }

    public ThreadController getThreadController() {
        return screen.getThreadController();
    }

    @Override
    public Scene getScene() {
        return screen.getScreenView().getScene();
    }

    @Override
    public Stage getStage() {
        return screen.getScreenView().getStage();
    }

    @Override
    public EventDispatcher<Event> getOnAfterLayout() {
        return screen.getScreenView().getOnAfterLayout();
    }

    @Override
    public void addChild(DisplayObject child) {
        // The child goes to the screen view's addChild, not directly onto the stage that getStage
        // returns.
        screen.getScreenView().addChild(child);
    }
}
