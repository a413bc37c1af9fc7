package rs.lib.mp.time;

import java.util.TimeZone;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/** The time the screen shows: live (now) or a chosen instant. */
public class Moment {
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    private long time;
    private boolean live = true;

    public long getTime() {
        return live ? System.currentTimeMillis() : time;
    }

    public long getLocalTime() {
        long t = getTime();
        return t + TimeZone.getDefault().getOffset(t);
    }

    public boolean isLive() {
        return live;
    }

    public void setTime(long time) {
        this.time = time;
        live = false;
        onChange.fire(new Event("change"));
    }

    public void setLive() {
        live = true;
        onChange.fire(new Event("change"));
    }
}
