/*
 * Keeps a button controller from the UI manager on screen until a fixed home location exists, then
 * finishes. onStart finishes at once if a home is already fixed; otherwise it listens for location
 * manager changes and posts creation of the button. A TickTimer, started by resumeWaiting only
 * while no home is set, recreates the button on a tick if it is missing, and pauseTimer stops it.
 * onFinish removes the listener, stops the timer and posts removal of the button. Every task
 * posted to the screen's thread checks isDisposed first.
 */
package app.guide;

import rs.lib.mp.event.EventListener;

import core.Logger;

import controller.BaseController;

import kotlin.Unit;

import yo.lib.mp.model.location.LocationManager;

import rs.lib.mp.event.Event;

import timing.TickTimer;

import main.MainApp;

public class InitialLocationSearchGuide extends BaseController {
  private ui.ButtonController buttonController;

  /**
   * Kept in a field so that the same instance can be removed in onFinish.
   */
  private EventListener homeChangeListener = (e) -> onLocationChanged((Event) e);

  private final EventListener timerEventHandler = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
      // Posted to the screen's thread controller, like the other button work in this class.
      getScreen().getThreadController().post(this::createButtonControllerIfNeeded);
    }

    private Unit createButtonControllerIfNeeded() {
      if (isDisposed) return null;

      // Unlike createButtonController, an existing button is expected here, because ticks can
      // follow the first creation, so it returns quietly.
      if (buttonController != null) return null;

      buttonController = getHost().getUiManager().createButtonController();
      buttonController.start();

      return null;
    }
  };

  /**
   * Its ticks go to timerEventHandler, which the constructor registers; starting and stopping is
   * done by resumeWaiting and pauseTimer.
   */
  private TickTimer timer = new TickTimer(5*1000, 1);

  /**
   * Waits until a home location is selected and finishes after that.
   */
  public InitialLocationSearchGuide(GuideContext context) {
    super(context);
    this.timer.onTick.add(timerEventHandler);
  }

  private Unit clearButtonController() {
    if (isDisposed) return null;

    if (buttonController != null) {
      buttonController.stop();
      buttonController = null;
    }
    return null;
  }

  private Unit createButtonController() {
    if (isDisposed) return null;

    if (buttonController != null) {
      // Throws if a button already exists when the posted creation runs, for example when a timer
      // tick created one first.
      throw new RuntimeException("unexpected state, myButtonController != null");
    }

    buttonController = getHost().getUiManager().createButtonController();
    buttonController.start();
    return null;
  }

  private void onLocationChanged(Event event) {
    // Any location manager change triggers this, but only a non-null fixed home id ends the guide.
    if (MainApp.getInstance().getModel().getLocationManager().getFixedHomeId() != null) {
      onHomeSelected();
    }
  }

  private void onHomeSelected() {
    Logger.log("InitialLocaitonSearchGuide.onHomeSelected()");
    finish();
  }

  @Override
  protected void onFinish() {
    MainApp.getInstance().getModel().getLocationManager().onChange.remove(homeChangeListener);
    if (this.timer.isRunning()) {
      this.timer.stop();
    }
    // Posted like the creation, so creation and removal run in order on the same thread.
    getScreen().getThreadController().post(this::clearButtonController);
  }

  // The clearing posted from onFinish is skipped once the guide is disposed, so dispose clears too.
  @Override
  protected void onDispose() {
    clearButtonController();
  }

  @Override
  protected void onReset() {

  }

  @Override
  protected void pauseTimer() {
    this.timer.stop();
  }

  @Override
  protected void resumeWaiting() {
    // Restarts the count with reset only while no home is fixed; once a home exists, the timer
    // stays stopped.
    if (MainApp.getInstance().getModel().getLocationManager().getFixedHomeId() == null) {
      this.timer.reset();
      this.timer.start();
    }
  }

  @Override
  protected void onStart() {
    LocationManager locationManager = MainApp.getInstance().getModel().getLocationManager();
    if (locationManager.getFixedHomeId() != null) {
      Logger.warn("InitialLocationSearchGuide.doStart(), homeId is already selected");
      finish();
      return;
    }

    locationManager.onChange.add(homeChangeListener);

    getScreen().getThreadController().post(this::createButtonController);
  }
}
