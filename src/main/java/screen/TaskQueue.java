package screen;

import core.ThreadController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs the screen's queued work in order on its thread. */
public class TaskQueue {
    private final ThreadController thread;

    public TaskQueue(ThreadController thread) {
        this.thread = thread;
    }

    /**
     * Both overloads hand the task straight to the same thread controller; nothing is held here.
     */
    public void addTask(Runnable task) {
        thread.post(task);
    }

    public void add(Function0<Unit> task) {
        thread.post(task);
    }
}
