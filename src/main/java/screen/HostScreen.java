package screen;

import android.app.Activity;
import android.content.Context;

import app.guide.TutorialHudSwipeController;
import app.guide.TutorialTimeSwipeController;
import core.ThreadController;
import core.Threads;
import glscreen.ScreenView;
import rs.lib.mp.pixi.SpriteAtlas;
import rs.lib.mp.task.Task;
import rs.lib.mp.time.MomentModel;
import win.MainWin;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;

/** The main screen: the landscape view, its window, its moment and its work queue. */
public class HostScreen {
    public final Task tutorialAtlasTask = new Task();
    public final SpriteAtlas atlas;
    private final LandscapeScreen fragment;
    private final ScreenView screenView;
    private final MainWin win;
    private final TaskQueue taskQueue = new TaskQueue(Threads.getController());
    private final Model model = new Model();
    private TutorialTimeSwipeController tutorialController;
    private boolean paused = true;

    public static class Model {
        private final MomentModel momentModel = new MomentModel();

        public MomentModel getMomentModel() {
            return momentModel;
        }
    }

    public HostScreen(LandscapeScreen fragment, int width, int height, float dpiScale) {
        this.fragment = fragment;
        screenView = new ScreenView(width, height, dpiScale);
        atlas = screenView.getAtlas();
        win = new MainWin(this);
        tutorialAtlasTask.start();
    }

    public MainWin getWin() {
        return win;
    }

    public ScreenView getScreenView() {
        return screenView;
    }

    public glscreen.Session getSession() {
        return screenView.getSession();
    }

    public ThreadController getThreadController() {
        return Threads.getController();
    }

    public LandscapeScreen getFragment() {
        return fragment;
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }

    public Context getDialogContext() {
        return fragment.getActivity();
    }

    public YoModel getMainModel() {
        return YoModel.INSTANCE;
    }

    public Model getModel() {
        return model;
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public LocationManager getLocationController() {
        return YoModel.INSTANCE.getLocationManager();
    }

    /** Selects the location whose landscape the screen shows. */
    public void selectLandscape(String locationId, boolean byUser) {
        LocationManager manager = getLocationController();
        manager.setSelectedId(locationId);
        manager.apply();
    }

    /** Shows the landscape at the selected location. */
    public void openLandscape(String landscapeId, Boolean byUser) {
        LocationInfo info = getLocationController().getMainInfo();
        if (info == null) return;
        info.setLandscapeId(landscapeId);
        info.apply();
    }

    public TutorialTimeSwipeController getTutorialController() {
        if (tutorialController == null) tutorialController = new TutorialTimeSwipeController(this);
        return tutorialController;
    }

    public TutorialHudSwipeController createTutorialHudSwipeController() {
        return new TutorialHudSwipeController(this);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
