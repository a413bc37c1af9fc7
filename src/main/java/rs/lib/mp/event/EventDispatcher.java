package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

/** Delivers each fired value to its listeners in the order they were added. */
public class EventDispatcher<T> {
    private final List<EventListener<T>> listeners = new ArrayList<>();
    private final List<EventListener<T>> onceListeners = new ArrayList<>();

    public void add(EventListener<T> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void once(EventListener<T> listener) {
        add(listener);
        onceListeners.add(listener);
    }

    public void remove(EventListener<T> listener) {
        listeners.remove(listener);
        onceListeners.remove(listener);
    }

    public void removeAll() {
        listeners.clear();
        onceListeners.clear();
    }

    public void fire(T value) {
        for (EventListener<T> listener : new ArrayList<>(listeners)) {
            if (!listeners.contains(listener)) continue;
            if (onceListeners.remove(listener)) listeners.remove(listener);
            listener.onEvent(value);
        }
    }
}
