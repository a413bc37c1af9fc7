/*
 * Keeps one current guide per window: a new guide cancels and disposes the old one, and a finished
 * guide is disposed and cleared through its onFinished event.
 */
package controller;

import rs.lib.mp.event.EventListener;
import screen.HostScreen;
import ui.Host;
import win.MainWin;

/**
 * Holds the current guide of a window. addGuide makes a guide current and starts it; a guide
 * that finishes stops being current, and listeners added to it before addGuide chain the next.
 */
public abstract class GuideHost implements Host {
    private final GuideWin win;
    private BaseController current;
    private final EventListener<BaseController> finishListener = this::onGuideFinished;

    public GuideHost(GuideWin win) {
        this.win = win;
    }

    public GuideWin getHost() {
        return win;
    }

    @Override
    public HostScreen getScreen() {
        return ((MainWin) win).getScreen();
    }

    public abstract void showSwipeGuide();

    public BaseController currentGuide() {
        // A guide disposed outside this host is forgotten lazily, on the next read.
        if (current != null && current.isDisposed) current = null;
        return current;
    }

    public void setCurrentGuide(BaseController guide) {
        current = guide;
    }

    public void addGuide(BaseController guide) {
        BaseController old = current;
        if (old != null && old != guide) {
            // cancel fires onFinished while old is still current, so onGuideFinished clears
            // current and disposes it; the following dispose then returns at once.
            old.cancel();
            old.dispose();
        }
        current = guide;
        // The listener is added before start, so a guide that finishes during start is still
        // cleared and disposed.
        guide.onFinished.add(finishListener);
        guide.start();
    }

    private void onGuideFinished(BaseController guide) {
        if (current == guide) current = null;
        if (!guide.isDisposed) guide.dispose();
    }

    public void setPaused(boolean paused) {
        if (current != null) current.setPaused(paused);
    }

    public void dispose() {
        BaseController guide = current;
        // Cleared first; dispose does not fire onFinished, so onGuideFinished is not reached for
        // this guide.
        current = null;
        if (guide != null) {
            guide.requestFinish();
            guide.dispose();
        }
    }
}
