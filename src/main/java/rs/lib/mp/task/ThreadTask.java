package rs.lib.mp.task;

import core.ThreadController;

/** Runs doRun() on the given thread, then finishes there. */
public abstract class ThreadTask extends Task {
    private final ThreadController thread;

    public ThreadTask(ThreadController thread) {
        this.thread = thread;
    }

    public abstract void doRun();

    @Override
    protected void doStart() {
        thread.post(() -> {
            try {
                doRun();
            } catch (RuntimeException e) {
                error = new rs.lib.mp.RsError("error", String.valueOf(e.getMessage()));
            }
            finish();
        });
    }
}
