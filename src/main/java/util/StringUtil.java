/*
 * Compares two strings with equals, and treats two nulls as equal.
 */
package util;

/** Null-safe string helpers. */
public class StringUtil {
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
