package support;

/** A piece of work to run later, on a queue or a thread. */
public interface Task extends Runnable {
}
