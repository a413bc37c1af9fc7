package rs.lib.mp.task;

import core.ThreadController;

/** A thread task for a worker pool. */
public abstract class WorkerTask extends ThreadTask {
    public WorkerTask(ThreadController pool) {
        super(pool);
    }
}
