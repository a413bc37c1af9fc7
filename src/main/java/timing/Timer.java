package timing;

/** A TickTimer that repeats forever. */
public class Timer extends TickTimer {
    public Timer(long delayMs) {
        // A repeat count of 0 makes the timer tick until stopped.
        super(delayMs, 0);
    }
}
