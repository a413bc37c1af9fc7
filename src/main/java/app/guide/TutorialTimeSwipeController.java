/*
 * Runs an on-screen tutorial that teaches time swiping. A pulsing arrow and an animated finger
 * prompt the user to drag the landscape through time twice. Then the finger points under the
 * timeline while the Live button blinks, until the moment returns to live time. Progress is one
 * state field: the swipe-end and moment listeners move it IDLE → SWIPE → SECOND_SWIPE → LIVE →
 * FINISHED, and stop() sets it back to IDLE. start() builds the sprites, hint and listeners; a 16
 * ms timer drives tick(), and each after-layout or locale event re-runs updatePositions().
 */
package app.guide;

import screen.HostScreen;

import core.Logger;

import device.DeviceInfo;

import glscreen.ScreenView;

import i18n.Strings;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.SpriteAtlas;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.time.Moment;

import rs.lib.mp.event.EventDispatcher;

import skin.SkinManager;

import timebar.TimelineView;

import timing.Timer;

import toolbar.ToolbarView;

import ui.Button;
import ui.HintBox;
import ui.TopPanel;
import ui.UiManager;

import view.MainView;

import yo.lib.mp.gl.landscape.core.SwipeController;

public class TutorialTimeSwipeController {
  private static final int STATE_IDLE = 0;
  private static final int STATE_SWIPE = 1;
  private static final int STATE_SECOND_SWIPE = 2;
  private static final int STATE_LIVE = 3;
  private static final int STATE_FINISHED = 4;
  private HostScreen host;
  /**
   * Current step, one of the STATE_ constants; the listeners and updatePositions() branch on it,
   * and stop() reads its old value to know whether the arrow still exists.
   */
  private int state;
  private Sprite finger;
  private Sprite swipeArrow;
  private HintBox hint;
  private Timer timer;
  /**
   * Skin scale read in start(); sprite scales are this times the stage's DPI scale, so both
   * factors must be applied together.
   */
  private float scale;
  /**
   * Set by the first start(); a later start() logs an error but still runs if state is back to
   * IDLE.
   */
  private boolean started;
  /**
   * Fired with null at the end of stop(), whether the tutorial completed or was cancelled.
   */
  public EventDispatcher finishedEvent;
  /**
   * Counts swipe ends that moved time forward by at least two hours; the first moves to
   * SECOND_SWIPE, the second leaves the swipe steps.
   */
  private int swipeCount;
  /**
   * Set only by completeTutorial(), so it stays false when the tutorial is cancelled or stopped
   * early.
   */
  private boolean completed;

  /**
   * When true, the arrow is drawn fully opaque and the finger frozen at phase 0.7. start() also
   * leaves the timer stopped, and the swipe-step hint sits 5 × DPI scale higher.
   */
  public boolean paused;
  /**
   * Moment time captured at each swipe start; stays 0 until the first swipe begins.
   */
  private long swipeStartTime;
  /**
   * Wall-clock millis at start(), the origin of the finger's 4-second animation cycle.
   */
  private long startTime;

  public TutorialTimeSwipeController(HostScreen screen) {
    this.finishedEvent = new EventDispatcher<>();
    this.paused = false;
    this.state = STATE_IDLE;
    this.swipeCount = 0;
    this.completed = false;
    this.host = screen;
  }

  /**
   * Lays out finger, hint and arrow for the current state and is re-run on layout, locale and step
   * changes. Order matters: in LIVE the finger is placed first because the hint is positioned from
   * it, and the hint is measured before the arrow is placed below its bottom.
   */
  private void updatePositions() {
    ScreenView screenView = this.host.getScreenView();
    MainView world = screenView.getMainView();
    Stage viewport = screenView.getStage();
    UiManager uiManager = viewport.getUiManager();
    float scale = uiManager.getDpiScale();
    int viewportWidth = viewport.getWidth();
    boolean isVertical = viewport.getWidth() < viewport.getHeight();
    // In LIVE the finger points at the timeline's bottom edge, 35 × scale from the left. The point
    // is converted from the timeline's parent space to the finger's parent space; without a
    // timeline the finger is hidden.
    if (this.state == STATE_LIVE) {
      TimelineView timeline = world.getTimeControls().getTimeline();
      float deltaY = 5f * scale;
      this.finger.setVisible(timeline != null);
      if (this.finger.isVisible()) {
        timeline.validate();
        Point fingerPoint = new Point(35 * scale, timeline.getY() + timeline.getHeight());
        timeline.parent.localToGlobal(fingerPoint, fingerPoint);
        fingerPoint = this.finger.parent.globalToLocal(fingerPoint);
        this.finger.setX(fingerPoint.x);
        this.finger.setY(fingerPoint.y + deltaY);
      }
    }

    // Apply, cap the label width, invalidate and apply again, so the hint's width and height are
    // measured with the new wrap width. Example: a 400-wide stage at scale 2 gives min(380, 600) =
    // 380.
    this.hint.apply();
    this.hint.getLabel().setMaxWidth(Math.min(viewport.getWidth() - 10f * scale, 300f * scale));
    this.hint.invalidate();
    this.hint.apply();
    int x = 0;
    int y = 0;
    // Swipe steps: the hint is centered horizontally, just below the top panel in portrait. In
    // landscape it goes below the toolbar plus 25 × scale on phones or 45 × scale on tablets; the
    // top panel's bottom margin and 5 × scale are then added.
    if (this.state == STATE_SWIPE || this.state == STATE_SECOND_SWIPE) {
      x = (int) (viewport.getWidth() / 2 - this.hint.getWidth() / 2f);
      TopPanel topPanel = world.getTopPanel();
      float margin = world.getTopPanel().getStyle().getBottomMargin();
      int t = (int) topPanel.getHeight();
      if (!isVertical) {
        ToolbarView toolbar = world.getToolbar().getView();
        if (DeviceInfo.instance.isPhone()) {
          t = (int) (toolbar.getY() + toolbar.getHeight()) + (int) (25 * scale);
        } else if (DeviceInfo.instance.isTablet()) {
          t = (int) (toolbar.getY() + toolbar.getHeight()) + (int) (45 * scale);
        }

      }

      // Each cast truncates, so fractions are dropped: t = 100, margin 8.6 and scale 1.5 give
      // (int)(108 + 7.5) = 115.
      t = (int) ((int) (t + margin) + 5f * scale);
      if (this.paused) {
        t = (int) (t - 5f * scale);
      }
      y = t;
    } else if (this.state == STATE_LIVE) {
      x = (int) (this.finger.getX() - this.finger.getPivotX() * this.finger.getScale());
      y = (int) (this.finger.getY() + this.finger.getHeight() + 5f * scale);
      if (!isVertical) {
        x = (int) (this.finger.getX() - this.finger.getPivotX() * this.finger.getScale() + this.finger.getWidth());
        y = (int) (this.finger.getY());
      }
    }

    // In FINISHED the hint keeps its last position while it fades out.
    if (this.state != STATE_FINISHED) {
      this.hint.setX(x);
      this.hint.setY(y);
    }
    // Bottom of the hint plus a 5 × scale gap, used as the arrow's Y.
    y = (int) (y + (this.hint.getHeight() + 5f * scale));

    if (this.state == STATE_SWIPE || this.state == STATE_SECOND_SWIPE) {
      this.swipeArrow.setY(y);
      this.swipeArrow.setX(viewportWidth / 2f);
      // Redraws the finger at once so it follows the moved arrow without waiting for the next
      // timer tick.
      this.tick();
    }
  }

  /**
   * In FINISHED, reached after the 2000 ms delay set by completeTutorial(), this ends the tutorial
   * through stop(). The swipe steps animate the arrow, and other states do nothing.
   */
  private void tick() {
    if (this.state == STATE_FINISHED) {
      this.timer.stop();
      this.stop();
      return;
    }

    switch(this.state) {
      case STATE_SWIPE:
      case STATE_SECOND_SWIPE:
        this.animateArrow();
    }
  }

  /**
   * Draws one frame from the wall clock, so the motion does not depend on how often ticks arrive.
   */
  private void animateArrow() {
    Stage viewport = this.host.getScreenView().getStage();
    UiManager uiManager = viewport.getUiManager();
    int w = viewport.getWidth();
    float scale = uiManager.getDpiScale();
    // Pulses between 0.5 and 1 once a second: 0 ms into the second gives 1, 250 ms gives 0.75, and
    // 500 ms gives 0.5.
    float alpha = Math.abs((System.currentTimeMillis() % 1000) / 1000f - 0.5f) * 2 * 0.5f + 0.5f;
    if (this.paused) alpha = 1;
    this.swipeArrow.setAlpha(alpha);
    long t = System.currentTimeMillis() - this.startTime;
    // swipeStartListener hides the finger during a drag, which freezes its motion until the swipe
    // ends.
    if (this.finger.isVisible()) {
      // Four-second cycle: hold at scale 1.3 until 0.05, shrink to 1 by 0.1, then slide across the
      // arrow until 0.7. After that it grows back to 1.3 by 0.75 and rests at the end. At phase
      // 0.4 it is halfway: x = fromX + (toX − fromX) × 0.5.
      float phase = Math.abs((float) (t % 4000) / 4000);
      if (this.paused) {
        // Paused pins the frame at or next to the right end of the slide, at scale 1.
        phase = 0.7f;
      }
      float fingerScale = 1f;
      // Both ends sit 20 × scale right of the arrow's edges, taking the arrow's X as its middle
      // because its pivot is half its width.
      float fromX = this.swipeArrow.getX() - this.swipeArrow.getWidth() / 2;
      fromX += 20 * scale;
      float toX = this.swipeArrow.getX() + this.swipeArrow.getWidth() / 2 + 20 * scale;
      float y = this.swipeArrow.getY() + this.swipeArrow.getHeight() / 2;
      float x = fromX;
      if (phase < 0.05) {
        fingerScale = 1.3f;
      } else if (phase < 0.1) {
        fingerScale = 1.3f - (phase - 0.05f) / 0.05f * 0.3f;
      } else if (phase < 0.7) {
        x = fromX + (toX - fromX) * (phase - 0.1f) / 0.6f;
      } else if (phase < 0.75) {
        x = toX;
        fingerScale = 1f + (phase - 0.7f) / 0.05f * 0.3f;
      } else {
        x = toX;
        fingerScale = 1.3f;
      }

      // Mirrors the path across the stage for right-to-left locales, matching the arrow flipped in
      // start().
      if (Strings.isRtl) {
        x = w - x;
      }

      this.finger.setX(x);
      this.finger.setY(y);
      // Skin scale × animation scale × DPI scale; skin 1, DPI 2 and phase 0 give 2.6.
      this.finger.setScaleX(this.scale * fingerScale * scale);
      this.finger.setScaleY(this.scale * fingerScale * scale);
    }
  }

  /**
   * IDLE and FINISHED both fall to the last message. The text is looked up on each call, so
   * calling this again after a locale change picks up the new language.
   */
  private void updateHint() {
    String text = "";
    if (this.state == STATE_SWIPE) {
      text = Strings.get(("Swipe the screen to see weather changes over time"));
    } else if (this.state == STATE_SECOND_SWIPE) {
      text = Strings.get(("And one more time"));
    } else if (this.state == STATE_LIVE) {
      text = Strings.get(("Press the 'LIVE' button to return to current time"));
    } else {
      text = Strings.get(("Watch weather with pleasure"));
    }
    this.hint.setText(text);
  }

  /**
   * Runs when the moment returns to live during the LIVE step. The finger goes now and the hint
   * fades, but teardown is left to the timer: it is re-armed with a 2000 ms delay, and the next
   * tick sees FINISHED and calls stop().
   */
  private void completeTutorial() {
    MainView world = this.host.getScreenView().getMainView();
    world.getTimeControls().getLiveControl().getButton().stopBlinking();

    if (this.finger != null) {
      this.finger.parent.removeChild(this.finger);
      this.finger = null;
    }

    this.completed = true;

    this.state = STATE_FINISHED;
    world.showToast(Strings.get(("Watch weather with pleasure")));
    this.hint.setTargetAlpha(0);
    this.hint.setFadeDelay(1000);
    // With state FINISHED this no longer touches the finger, already null here, and leaves the
    // hint in place.
    this.updatePositions();
    this.timer.stop();
    this.timer.setDelay(2000);
    this.timer.start();
  }

  /**
   * Enters the LIVE step after the second counted swipe. Stopping the timer ends the finger
   * animation, so the finger stays where updatePositions() puts it. Its tilt and animation scale
   * are reset to plain skin × DPI scale.
   */
  private void switchToLive() {
    ScreenView screen = this.host.getScreenView();
    MainView world = screen.getMainView();
    Stage viewport = screen.getStage();
    UiManager uiManager = viewport.getUiManager();
    float scale = uiManager.getDpiScale();
    this.timer.stop();
    this.state = STATE_LIVE;
    this.finger.setRotation(0);
    this.finger.setScaleX(this.scale * scale);
    this.finger.setScaleY(this.scale * scale);

    Button timeControl = world.getTimeControls().getLiveControl().getButton();
    // Blinking continues until completeTutorial() stops it.
    timeControl.startBlinking();

    this.updateHint();
    this.updatePositions();
  }

  /**
   * Also unsubscribes both swipe listeners, so later swipes are not counted. It leaves swipeArrow
   * null, which is why stop() calls this only in the swipe steps.
   */
  private void removeArrow() {
    SwipeController swipeController = this.host.getScreenView().getMainView().getLandscape().getSwipeController();
    swipeController.onSwipeStart.remove(this.swipeStartListener);
    swipeController.onSwipeEnd.remove(this.swipeEndListener);
    this.swipeArrow.parent.removeChild(this.swipeArrow);
    this.swipeArrow = null;
  }

  /**
   * Shared teardown for finish, cancel and dispose. A null timer means start() never ran or
   * teardown already happened, so a repeated call returns early, and finishedEvent fires at most
   * once per start().
   */
  private void stop() {
    int prev = this.state;
    this.state = STATE_IDLE;
    if (this.timer == null) return;
    this.timer.stop();
    this.timer.onTick.remove(this.timerListener);
    this.timer = null;

    this.host.getScreenView().getMainView().getOnAfterLayout().remove(this.layoutListener);
    // The arrow exists only in the swipe steps; later steps have already removed it along with its
    // swipe listeners.
    if (prev == STATE_SWIPE || prev == STATE_SECOND_SWIPE) {
      this.removeArrow();
    }
    // Already null after completeTutorial(), hence the check.
    if (this.finger != null) {
      this.finger.parent.removeChild(this.finger);
      this.finger = null;
    }

    if (this.hint != null) {
      this.hint.parent.removeChild(this.hint);
      this.hint = null;
    }

    this.host.getModel().getMomentModel().moment.onChange.remove(this.momentListener);
    Strings.onLocaleChange.remove(this.languageListener);

    this.finishedEvent.fire(null);
  }

  /**
   * Builds the finger, arrow and hint on the main view and subscribes to layout, swipe, moment and
   * locale events. It then enters SWIPE and starts the 16 ms timer. It only proceeds from IDLE; a
   * call on a running tutorial logs a warning and returns.
   */
  public void start() {
    // A repeat after an earlier run is reported but not refused; the state check below decides.
    if (this.started) {
      Logger.error("TutorialTimeSwipeController start() for the second time");
    }
    this.started = true;

    if (this.state != STATE_IDLE) {
      Logger.warn("TutorialTimeSwipeController is running");
      return;
    }

    ScreenView screenView = this.host.getScreenView();
    MainView world = screenView.getMainView();
    Stage stage = screenView.getStage();
    UiManager uiManager = stage.getUiManager();
    float scale = uiManager.getDpiScale();
    this.scale = SkinManager.instance.getScale();


    SpriteAtlas assets = this.host.atlas;
    this.finger = assets.createSprite(("finger"));
    // Pivot at (72, 7) in the sprite's own pixels, so later positions refer to that point; the π/6
    // (30°) tilt lasts until switchToLive().
    this.finger.setPivotX(72);
    this.finger.setPivotY(7);
    this.finger.setRotation((float) (Math.PI / 6));
    this.finger.setScaleX(this.scale * scale);
    this.finger.setScaleY(this.scale * scale);
    world.addChild(this.finger);

    this.swipeArrow = assets.createSprite(("swipe_arrow"));
    // The centered pivot makes X the arrow's middle; the negative X scale mirrors it for
    // right-to-left text.
    this.swipeArrow.setPivotX(this.swipeArrow.getWidth() / 2);
    this.swipeArrow.setScaleX(this.scale * scale);
    if (Strings.isRtl) {
      this.swipeArrow.setScaleX(-this.swipeArrow.getScaleX());
    }
    this.swipeArrow.setScaleY(this.scale * scale);
    world.addChild(this.swipeArrow);

    HintBox hint = new HintBox();
    hint.setAlphaStyle("alpha");
    hint.setColorStyle("color");
    hint.setEnabled(false);
    hint.textStyle = uiManager.getTextStyles().getDefault();
    hint.setSkin(world.getHintSkin());
    this.hint = hint;
    world.addChild(hint);
    world.getOnAfterLayout().add(this.layoutListener);

    this.state = STATE_SWIPE;
    this.swipeCount = 0;
    this.updateHint();
    // The hint starts invisible and fades in toward 1.
    hint.setAlpha(0);
    hint.setTargetAlpha(1);

    SwipeController swipeController = this.host.getScreenView().getMainView().getLandscape().getSwipeController();
    swipeController.onSwipeStart.add(this.swipeStartListener);
    swipeController.onSwipeEnd.add(this.swipeEndListener);

    this.host.getModel().getMomentModel().moment.onChange.add(this.momentListener);
    Strings.onLocaleChange.add(this.languageListener);

    // Places hint and arrow; in SWIPE this already draws one finger frame through tick().
    this.updatePositions();

    this.startTime = System.currentTimeMillis();

    // The direct tick() below draws a frame even when paused keeps the timer off.
    this.timer = new Timer(16);
    this.timer.onTick.add(this.timerListener);
    this.tick();

    if (!this.paused) {
      this.timer.start();
    }

  }

  /**
   * Completes the tutorial on the first time change that lands on live time during the LIVE step;
   * changes in other steps are ignored.
   */
  private EventListener momentListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event ev) {
      if (state == STATE_LIVE) {
        if (host.getModel().getMomentModel().moment.isLive()) {
          completeTutorial();
        }
      }
    }
  };

  private EventListener languageListener = new EventListener<Event>() {

    private void refresh() {
      updateHint();
      updatePositions();
    }

    @Override
    public void onEvent(Event ev) {
      // The refresh is posted through the host's thread controller instead of running inside the
      // locale event.
      host.getThreadController().post(() -> refresh());
    }
  };


  /**
   * Hides the finger while the user drags and records the moment time, so the swipe end can
   * measure how far time moved.
   */
  private EventListener swipeStartListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event ev) {
      finger.setVisible(false);
      Moment moment = host.getModel().getMomentModel().moment;
      swipeStartTime = moment.getTime();
    }
  };

  private EventListener swipeEndListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event ev) {
      // swipeStartTime is only set by swipeStartListener, so a swipe end that arrives with no
      // recorded start is ignored.
      if (swipeStartTime == 0) return;
      finger.setVisible(true);
      Moment moment = host.getModel().getMomentModel().moment;

      // Hours between the moment's time and the time saved when the swipe began. The
      // division is in long arithmetic, so a shift of 7,199,999 ms gives 1 and does not count.
      // Swipes back in time give a negative value and are ignored too.
      float deltaHours = (moment.getTime() - swipeStartTime) / (1000 * 60 * 60);

      // Example: a 3.5-hour forward shift (12,600,000 ms) gives 3 and counts.
      if (deltaHours < 2) return;

      // Only the first counted swipe changes the step, and the hint text and layout follow it.
      if (swipeCount == 0) {
        state = STATE_SECOND_SWIPE;
        updateHint();
        updatePositions();
      }

      swipeCount++;

      // If time is already live when the second swipe ends, the tutorial stops here without being
      // marked completed.
      if (swipeCount >= 2) {
        if (moment.isLive()) {
          Logger.error("TutorialTimeSwipeController, live step missing");
          stop();
          return;
        }

        removeArrow();

        switchToLive();
      }
    }
  };

  private EventListener layoutListener = (EventListener<Event>) (e) -> {
    onLayoutChanged(e);
  };

  private void onLayoutChanged(Event event) {
    this.updatePositions();
  }

  private EventListener timerListener = (EventListener<Event>) (e) -> {
    onTimerTick(e);
  };

  private void onTimerTick(Event event) {
    this.tick();
  }

  private EventListener stopListener = (EventListener<Event>) (e) -> {
    onStopRequested(e);
  };

  private void onStopRequested(Event event) {
    this.stop();
  }

  /**
   * Both end the tutorial at whatever step through stop(); finishedEvent fires only if start() ran
   * and teardown has not happened yet.
   */
  public void dispose() {
    this.stop();
  }

  public void cancel() {
    this.stop();
  }

  /**
   * True only after the LIVE step ended on live time; cancelling or stopping earlier leaves it
   * false.
   */
  public boolean isCompleted() {
    return this.completed;
  }
}
