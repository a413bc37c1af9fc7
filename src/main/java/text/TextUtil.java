/*
 * Turns a nullable Boolean into "true" or "false", and null gives "false".
 */
package text;

/** Text formatting helpers. */
public class TextUtil {
    public static String fromBoolean(Boolean value) {
        return Boolean.TRUE.equals(value) ? "true" : "false";
    }
}
