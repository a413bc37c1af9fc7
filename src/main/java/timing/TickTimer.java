/*
 * Repeats a delayed runnable through Threads.getController() and fires onTick on each run, until
 * repeatCount ticks have fired or stop is called. Each tick schedules the next one before it
 * fires. The count survives stop and start until reset clears it.
 */
package timing;

import core.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/** Fires onTick on the main thread every delay ms, repeatCount times (0 = forever). */
public class TickTimer {
    public final EventDispatcher<Event> onTick = new EventDispatcher<>();
    /**
     * This is the same dispatcher as onTick, so listeners on either one get the same ticks.
     */
    public final EventDispatcher<Event> event = onTick;
    private long delay;
    private final int repeatCount;
    private int count;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop does nothing.
            if (!running) return;
            count++;
            // With repeatCount 3, ticks 1 and 2 schedule another tick, and tick 3 sets running to
            // false. With 0, last is never true. Because rescheduling comes before firing, a
            // listener that calls stop removes the pending tick.
            boolean last = repeatCount > 0 && count >= repeatCount;
            if (last) running = false;
            else Threads.getController().postDelayed(this, delay);
            onTick.fire(new Event("tick", TickTimer.this));
        }
    };

    public TickTimer(long delayMs, int repeatCount) {
        this.delay = delayMs;
        this.repeatCount = repeatCount;
    }

    public void start() {
        if (running) return;
        running = true;
        Threads.getController().postDelayed(tick, delay);
    }

    public void stop() {
        running = false;
        Threads.getController().remove(tick);
    }

    public void reset() {
        stop();
        count = 0;
    }

    public boolean isRunning() {
        return running;
    }

    public void dispose() {
        stop();
        onTick.removeAll();
    }

    public void setDelay(long delayMs) {
        delay = delayMs;
    }
}
