package rs.lib.mp.event;

public class Event {
    public final String type;
    public final Object target;

    public Event(String type, Object target) {
        this.type = type;
        this.target = target;
    }

    public Event(String type) {
        this(type, null);
    }
}
