/*
 * Drives a guide's lifecycle through public state flags and empty protected hooks that subclasses
 * override, each group run in a fixed order. Finishing and cancelling happen once, guarded by
 * isFinished; dispose marks the guide finished without running the finish hooks or firing
 * onFinished.
 */
package controller;

import rs.lib.mp.event.EventDispatcher;
import screen.HostScreen;
import ui.Host;
import win.MainWin;

/**
 * The base of every guide. It keeps its host (the guide context) in host and context, runs the
 * lifecycle (start, pause/resume, finish request, cancel, finish, dispose) and calls each hook
 * of it, and fires onFinished once when it finishes.
 */
public class BaseController {
    protected final Host host;
    protected final Host context;
    public final EventDispatcher<BaseController> onFinished = new EventDispatcher<>();
    public boolean started;
    public boolean isRunning;
    public boolean isPaused;
    public boolean finishRequested;
    public boolean isCancelled;
    public boolean isFinished;
    public boolean isDisposing;
    public boolean isDisposed;

    public BaseController(Host host) {
        this.host = host;
        this.context = host;
    }

    public HostScreen getScreen() {
        return host.getScreen();
    }

    public HostScreen requireContext() {
        return getScreen();
    }

    public MainWin getHost() {
        return getScreen().getWin();
    }

    public void start() {
        if (started) throw new IllegalStateException("start() called for the second time");
        started = true;
        isRunning = true;
        // The pause state is copied from the screen, so a guide started while the screen is paused
        // begins paused and a later resume goes through setPaused.
        isPaused = getScreen().isPaused();
        doStart();
        onStart();
        showAppropriateDialog();
    }

    public void setPaused(boolean paused) {
        // Ignores a repeat of the current state and any call before start or after finish, since
        // isRunning is true only between them.
        if (isPaused == paused || !isRunning) return;
        isPaused = paused;
        if (paused) {
            doPause();
            pauseTimer();
            onPaused();
        } else {
            onReset();
            onResumed();
            resumeWaiting();
        }
    }

    /** Asks the guide to finish once the flow it waits on comes back. */
    public void requestFinish() {
        finishRequested = true;
    }

    public void cancel() {
        // Cancelling a finished guide does nothing; otherwise stop runs before finish, so doStop
        // precedes doFinish.
        if (isFinished) return;
        isCancelled = true;
        stop();
        finish();
    }

    public void finish() {
        if (isFinished) return;
        isFinished = true;
        isRunning = false;
        // A guide finished before start skips doFinish and onFinish, but its onFinished listeners
        // are still told.
        if (started) {
            doFinish();
            onFinish();
        }
        onFinished.fire(this);
    }

    public void stop() {
        doStop();
    }

    public void dispose() {
        // isDisposing stops a hook that calls dispose again from re-entering; isDisposed is set
        // only after every step.
        if (isDisposed || isDisposing) return;
        isDisposing = true;
        if (!isFinished) {
            isFinished = true;
            isRunning = false;
        }
        doDispose();
        onDispose();
        // After this onFinished has no listeners; dispose itself never fires it.
        onFinished.removeAll();
        isDisposed = true;
    }

    public void release() {
        dispose();
    }

    protected void doStart() {
    }

    protected void onStart() {
    }

    protected void showAppropriateDialog() {
    }

    protected void doPause() {
    }

    protected void pauseTimer() {
    }

    protected void onPaused() {
    }

    protected void onResumed() {
    }

    protected void resumeWaiting() {
    }

    protected void onReset() {
    }

    protected void doStop() {
    }

    protected void doFinish() {
    }

    protected void onFinish() {
    }

    protected void doDispose() {
    }

    protected void onDispose() {
    }
}
