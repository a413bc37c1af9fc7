/*
 * Scans a list in order, storing each item in the condition's value before calling test. A null
 * list or no match gives null, and the condition keeps the last item tested.
 */
package collection;

import java.util.List;

/** Finds the first list item that meets a condition. */
public class Finder {
    public static abstract class Condition<T> {
        public T value;

        protected abstract boolean test();
    }

    public static <T> T find(List<T> list, Condition<T> condition) {
        if (list == null) return null;
        for (T item : list) {
            condition.value = item;
            if (condition.test()) return item;
        }
        return null;
    }
}
