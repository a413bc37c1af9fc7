package screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.guide.GuideContext;
import app.guide.LandscapeTrialController;
import app.migration.MigrationController;
import rs.lib.mp.pixi.TouchEvent;
import rs.lib.mp.task.CompositeTask;
import update.AppUpdateManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.location.LocationInfo;

/**
 * The main fragment. It creates the screen, its window and the guide context, runs the upgrade
 * migrations and then starts the first guide; a trial landscape whose trial is over gets its
 * trial dialogs.
 */
public class LandscapeScreen extends Fragment {
    private HostScreen hostScreen;
    private GuideContext guideContext;
    private final MainController mainController = new MainController(this);
    private final Navigator navigator = new Navigator(this);
    private final RateController rateController = new RateController(this);
    private final AppUpdateManager appUpdateManager = new AppUpdateManager();
    private CompositeTask migrations;
    private boolean landscapeSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(requireContext());
        view.setOnTouchListener((v, event) -> {
            hostScreen.getScreenView().getOnTouch().fire(new TouchEvent());
            return true;
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        hostScreen = new HostScreen(this, metrics.widthPixels, metrics.heightPixels, metrics.density);
        guideContext = new GuideContext(hostScreen.getWin());
        migrations = new CompositeTask();
        new MigrationController().addTasks(migrations);
        migrations.onFinishSignal.once(e -> onMigrationsDone());
        migrations.start();
    }

    private void onMigrationsDone() {
        if (isDestroyed()) return;
        startTrialIfOver();
        guideContext.startFirstGuide();
    }

    private void startTrialIfOver() {
        LocationInfo location = YoModel.INSTANCE.getLocationManager().getMainInfo();
        String landscapeId = location != null ? location.getLandscapeId() : null;
        LandscapeInfo info = landscapeId != null ? LandscapeInfoCollection.get(landscapeId) : null;
        if (info != null && info.isTrial() && info.isTrialOver(System.currentTimeMillis())) {
            new LandscapeTrialController(guideContext, landscapeId).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hostScreen.setPaused(false);
        guideContext.setPaused(false);
    }

    @Override
    public void onPause() {
        hostScreen.setPaused(true);
        guideContext.setPaused(true);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        guideContext.dispose();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        navigator.onResult(requestCode, data);
    }

    public HostScreen getHostScreen() {
        return hostScreen;
    }

    public GuideContext getGuideContext() {
        return guideContext;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getUiContext() {
        return getActivity();
    }

    public boolean isDestroyed() {
        return getActivity() == null || getActivity().isDestroyed();
    }

    public MainController getMainController() {
        return mainController;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public Navigator getMainMenu() {
        return navigator;
    }

    public RateController getRateController() {
        return rateController;
    }

    public AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

    public void startUpdate() {
        appUpdateManager.requestUpdate(AppUpdateManager.IMMEDIATE, error -> core.Logger.warn("update failed: " + error));
    }

    public Activity getWizardHost() {
        return getActivity();
    }

    /** Nothing on this screen changes while a guide's dialog is open. */
    public void onDialogOpened() {
    }

    public void onDialogClosed() {
    }

    public void beginLandscapeSelection() {
        landscapeSelection = true;
    }

    public void endLandscapeSelection() {
        landscapeSelection = false;
    }

    public boolean isLandscapeSelection() {
        return landscapeSelection;
    }
}
