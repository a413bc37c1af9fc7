/*
 * Throws IllegalStateException with the message when the condition is false.
 */
package check;

/** Runtime assertions. */
public class Asserts {
    public static void check(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
