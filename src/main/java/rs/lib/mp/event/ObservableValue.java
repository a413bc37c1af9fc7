package rs.lib.mp.event;

/** A value that tells its listeners each time it is set. */
public class ObservableValue<T> extends EventDispatcher<T> {
    private T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        fire(value);
    }
}
