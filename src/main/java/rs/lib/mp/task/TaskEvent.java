package rs.lib.mp.task;

public class TaskEvent {
    public final Task task;

    public TaskEvent(Task task) {
        this.task = task;
    }
}
