package rs.lib.mp.event;

public interface Callback<T> {
    void call(T value);
}
