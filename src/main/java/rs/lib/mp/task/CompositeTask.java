package rs.lib.mp.task;

/** A task made only of its children. */
public class CompositeTask extends Task {
}
