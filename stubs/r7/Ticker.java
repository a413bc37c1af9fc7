// Stand-in for the GL renderer's ticker: getElapsed() is the time since the previous tick, set by tick(ms).
package r7;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public class Ticker {
    public final EventDispatcher<Event> tickEvent = new EventDispatcher<>();
    private long elapsed;

    public long getElapsed() { return elapsed; }

    public void tick(long ms) {
        elapsed = ms;
        tickEvent.fire(new Event("tick", this));
    }
}
