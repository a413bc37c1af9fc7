/*
 * Throws IllegalStateException with the message when the value is not null.
 */
package debug;

/** Debug checks. */
public class Checks {
    public static void assertNull(Object value, String message) {
        if (value != null) throw new IllegalStateException(message);
    }
}
