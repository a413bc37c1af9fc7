/*
 * Shows a "Fix Weather" tooltip pointing at the scene, unless the feature was already seen.
 * showTooltip locks the scene's parent overlay, adds the tooltip to the host and registers three
 * listeners: scene change updates the tooltip, after-layout recomputes its target rect, and stage
 * input sets discovered. removeTooltip unregisters that same set and unlocks the overlay. When the
 * tooltip closes, featureSeenListener may mark the feature seen and finishes if a finish was
 * requested; onFinish schedules removal on the screen's thread.
 */
package app.guide;

import stage.Scene;
import stage.StageHost;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Rectangle;

import support.Analytics;

import core.Threads;

import rs.lib.mp.pixi.DisplayObject;
import display.Overlay;

import i18n.Strings;

import widget.WeatherTooltip;

import yo.lib.mp.model.options.GeneralOptions;

public class WeatherButtonGuide extends TimedLaunchController {
  private WeatherTooltip tooltip;
  /**
   * Scratch point reused by computeTooltipRect and reset to the origin on each call.
   */
  private Point tempPoint = new Point();

  private EventListener<Event> tooltipUpdateListener;
  private EventListener featureSeenListener;
  private EventListener layoutListener;
  private EventListener<Event> stageActionListener;
  private boolean discovered = false;

  public WeatherButtonGuide(GuideContext context) {
    super(context);

    tooltipUpdateListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
        tooltip.update();
      }
    };

    featureSeenListener = new EventListener() {
      @Override
      public void onEvent(Object e) {
        // Computed when the close event arrives, before posting, so the posted task uses the state
        // at close time. Either tooltip state 2, or state 1 after any stage action, marks the
        // feature seen.
        boolean seen = (tooltip.state == 2) || (tooltip.state == 1 && discovered);

        Threads.getController().post(() -> {
          if (seen) {
            GeneralOptions.markFeatureSeen("reportWeatherButton");
          }
          if (finishRequested) {
            finish();
          }
          return null;
        });
      }
    };

    layoutListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
        Scene scene = getScene();
        Rectangle rect = computeTooltipRect(scene);
        // Layouts that arrive before the tooltip is on a stage, or after it has left one, are
        // skipped.
        if (tooltip.getStage() != null) {
          tooltip.setTargetRect(rect);
        }
      }
    };

    stageActionListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
        discovered = true;
      }
    };
  }

  private Rectangle computeTooltipRect(DisplayObject target) {
    Point globalPoint = tempPoint;
    globalPoint.x = 0;
    globalPoint.y = 0;
    // Converts the target's local origin to global coordinates; the size comes from the target
    // unchanged.
    target.localToGlobal(globalPoint, globalPoint);
    Rectangle rect = new Rectangle(globalPoint.x, globalPoint.y, target.getWidth(), target.getHeight());
    // A rect wholly left of 0 is moved so that its right edge sits at 0. Example: x = -300 with
    // width 100 becomes x = -100.
    if (rect.getX() + rect.getWidth() < 0) {
      rect.setX(0 - rect.getWidth());
    }
    // Likewise a rect wholly above 0 is moved to y = -height.
    if (rect.getY() + rect.getHeight() < 0) {
      rect.setY(0 - rect.getHeight());
    }

    return rect;
  }

  private Scene getScene() {
    return getHost().getScene();
  }

  @Override
  protected void onFinish() {
    super.onFinish();
    getScreen().getThreadController().execute(this::removeTooltipTask);
  }

  private void removeTooltip() {
    // tooltip is null when launch finished early, or when showTooltip never ran because the guide
    // was disposed.
    if (tooltip != null) {
      StageHost host = getHost();
      DisplayObject scene = getScene();
      scene.onChange.remove(tooltipUpdateListener);
      ((Overlay) scene.getParent()).unlock();
      host.getOnAfterLayout().remove(layoutListener);
      host.getStage().getInput().getOnAction().remove(stageActionListener);
      tooltip.onClose.remove(featureSeenListener);
      tooltip.dispose();
    }
  }

  @Override
  protected void launch() {
    Analytics.logEvent("ugc_weather_button_guide_launch", null);
    // A feature already seen finishes the guide at once, without a tooltip.
    if (GeneralOptions.wasFeatureSeen("reportWeatherButton")) {
      finish();
      return;
    }
    getScreen().getThreadController().execute(this::showTooltipUnlessDisposed);
  }

  private void showTooltipUnlessDisposed() {
    if (isDisposed) return;

    showTooltip();
  }

  private void showTooltip() {
    StageHost host = getHost();
    DisplayObject scene = getScene();
    ((Overlay) scene.getParent()).lock();

    tooltip = new WeatherTooltip();
    tooltip.onClose.add(featureSeenListener);
    tooltip.setText(Strings.get("Fix Weather"));
    tooltip.setTimeout(10000);
    tooltip.setTarget(scene);
    tooltip.show();
    host.addChild(tooltip);
    // The rect is computed after the tooltip joins the host and is then kept current by
    // layoutListener.
    Rectangle rect = computeTooltipRect(scene);
    tooltip.setTargetRect(rect);

    scene.onChange.add(tooltipUpdateListener);
    host.getOnAfterLayout().add(layoutListener);
    host.getStage().getInput().getOnAction().add(stageActionListener);
  }

  private void removeTooltipTask() {
    removeTooltip();
  }
}
