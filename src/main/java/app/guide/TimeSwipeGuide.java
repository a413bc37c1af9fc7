/*
 * Runs the time-swipe tutorial and finishes once the general options mark the tutorial complete. A
 * TickTimer fires startTimeSwipe, and pendingTutorial skips the wait. startTimeSwipe queues a task
 * that starts the screen's tutorial controller and listens for its finish. A completed tutorial
 * sets the completion flag, and the options listener then finishes the guide. Only one instance
 * may exist until it is disposed, and disposing twice throws.
 */
package app.guide;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import support.Analytics;
import support.DebugLog;
import support.ErrorFormat;

import core.Threads;
import core.Logger;

import controller.BaseController;

import kotlin.Unit;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.GeneralOptions;

import timing.TickTimer;

public class TimeSwipeGuide extends BaseController {
    /**
     * Set before start to begin the tutorial at once instead of waiting for the timer.
     */
    public boolean pendingTutorial;
    private EventListener optionsListener;
    private TickTimer timer;
    private EventListener finishListener;

    public TimeSwipeGuide(GuideContext guideManager) {
        super(guideManager);
        this.optionsListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                onOptionsChanged(event);
            }
        };
        this.timerListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                onTimerFired(event);
            }
        };
        this.finishListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                onTimeSwipeFinish(event);
            }
        };
        this.pendingTutorial = false;
        Logger.d("TimeSwipeGuide()");
        // The timer is built with the arguments 5000 and 1. Its listener is attached here and
        // removed in doDispose.
        this.timer = new TickTimer(5000L, 1);
        this.timer.event.add(this.timerListener);
        // ourInstance is cleared only in doDispose. Constructing a second guide before the first
        // is disposed therefore throws, with the debug log attached.
        if (ourInstance != null) {
            throw new IllegalStateException("ourInstance is not null, log...\n" + DebugLog.log);
        }
        ourInstance = this;
    }

    private Unit attachFinishListener() {
        // The queued task can run after disposal; in that case nothing is attached. The methods
        // return null as a Unit so they fit the Kotlin lambda types.
        if (this.isDisposed) {
            return null;
        }
        TutorialTimeSwipeController controller = getScreen().getTutorialController();
        controller.finishedEvent.add(this.finishListener);
        controller.start();
        return null;
    }

    private void onOptionsChanged(Event event) {
        // Any options change after start that finds the tutorial complete finishes the guide.
        // Changes before start are ignored.
        if (GeneralOptions.INSTANCE.isTutorialComplete() && this.started) {
            finish();
        }
    }

    private static Unit completeTutorial() {
        GeneralOptions.INSTANCE.setTutorialComplete(true);
        YoModel.options.apply();
        return null;
    }

    private void onTimeSwipeFinish(Event event) {
        TutorialTimeSwipeController controller = getScreen().getTutorialController();
        Logger.d("onTimeSwipeTutorialFinish(), complete=" + controller.isCompleted());
        // A tutorial that ends without completing leaves the option unset, so the guide keeps
        // running.
        if (!controller.isCompleted()) {
            return;
        }
        // The flag is set and applied on the controller thread, not inside the finish event.
        Threads.getController().post(() -> completeTutorial());
    }

    private void onTimerFired(Event event) {
        startTimeSwipe();
    }

    private boolean tutorialStarted;

    private void startTimeSwipe() {
        // The flag is set first so that doPause no longer re-arms the timer once the tutorial is
        // under way.
        this.tutorialStarted = true;

        // The tutorial needs its atlas task to exist before it starts.
        if (getScreen().tutorialAtlasTask == null) {
            throw new RuntimeException("myApp.tutorialAtlasTask is null");
        }
        getScreen().getTaskQueue().add(() -> attachFinishListener());
    }

    static private TimeSwipeGuide ourInstance;

    @Override
    protected void doDispose() {
        Logger.d("TimeSwipeGuide.doDispose()");
        ourInstance = null;
        // disposeException is set at the end of the first dispose. A second call therefore throws
        // with the first call's stack trace.
        if (this.disposeException != null) {
            throw new RuntimeException("second dispose\nlastDisposeException...\n" + ErrorFormat.format(this.disposeException));
        }
        this.timer.dispose();
        this.timer.event.remove(this.timerListener);
        this.timer = null;
        // The listener is removed even if the tutorial never started.
        getScreen().getTutorialController().finishedEvent.remove(this.finishListener);
        this.disposeException = new Exception();
    }

    @Override
    protected void doFinish() {
        Analytics.logEvent("tutorial_complete", null);
        YoModel.options.onChange.remove(this.optionsListener);
        // The timer is disposed here, again in doStop, and again in doDispose.
        this.timer.dispose();
    }

    @Override
    protected void doPause() {
        // Once the tutorial has started, pausing leaves the timer alone. Before that, each pause
        // restarts the timer from zero.
        if (this.tutorialStarted)
            return;

        this.timer.reset();
        this.timer.start();
    }

    @Override
    protected void doStart() {
        Analytics.logEvent("tutorial_begin", null);
        YoModel.options.onChange.add(this.optionsListener);
        // A pending tutorial starts immediately. The options listener is still added, so
        // completion still finishes the guide.
        if (this.pendingTutorial) {
            startTimeSwipe();
            return;
        }
        // A guide that has already finished does not start the timer again.
        if (this.isFinished) return;
        this.timer.start();
    }

    @Override
    protected void doStop() {
        this.timer.dispose();
    }

    private final EventListener timerListener;
    /**
     * Captured at the end of the first dispose, only so that a repeat dispose can report it.
     */
    private Exception disposeException;
}
