package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import core.ThreadController;
import core.Threads;
import rs.lib.mp.RsError;
import rs.lib.mp.event.EventDispatcher;

/**
 * A unit of work that starts once and finishes once, with success or an error. Child tasks run
 * one after another; the task finishes when the last child has finished.
 */
public class Task {
    public String name;
    public ThreadController threadController = Threads.getController();
    public boolean isStarted;
    public boolean isRunning;
    public boolean isFinished;
    public boolean isSuccess;
    public boolean isCancelled;
    public RsError error;
    public final EventDispatcher<TaskEvent> onFinishSignal = new EventDispatcher<>();
    private final List<Task> children = new ArrayList<>();
    private boolean userCanRetryAfterError;

    public void add(Task child) {
        children.add(child);
        child.onFinishSignal.add(e -> threadController.execute(() -> onChildFinish(child)));
    }

    public void start() {
        if (isStarted) throw new IllegalStateException("Task already started, name=" + name);
        isStarted = true;
        isRunning = true;
        doInit();
        if (!isFinished) doStart();
    }

    protected void doInit() {
    }

    protected void doStart() {
        startNextChild();
    }

    private void startNextChild() {
        if (isFinished) return;
        for (Task child : new ArrayList<>(children)) {
            if (child.isFinished) continue;
            if (!child.isStarted) child.start();
            return;
        }
        finish();
    }

    private void onChildFinish(Task child) {
        if (isFinished || !isStarted) return;
        if (child.error != null) {
            errorFinish(child.error);
            return;
        }
        startNextChild();
    }

    public void finish() {
        if (isFinished) return;
        isFinished = true;
        isRunning = false;
        isSuccess = error == null && !isCancelled;
        TaskEvent e = new TaskEvent(this);
        doFinish(e);
        onFinishSignal.fire(e);
    }

    protected void doFinish(TaskEvent e) {
    }

    public void errorFinish(RsError error) {
        this.error = error;
        finish();
    }

    public void cancel() {
        if (isFinished) return;
        isCancelled = true;
        finish();
    }

    public boolean canRetry() {
        return userCanRetryAfterError && isFinished && error != null;
    }

    public void retry() {
        error = null;
        isFinished = false;
        isSuccess = false;
        isRunning = true;
        doRetry(true);
    }

    protected void doRetry(boolean isManual) {
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }
}
