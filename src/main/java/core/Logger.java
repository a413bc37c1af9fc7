/*
 * Each method writes one Android log line; all use the "yo" tag except the two that take a tag.
 */
package core;

import android.util.Log;

/** The app's log, written to the Android log under the tag "yo". */
public class Logger {
    private static final String TAG = "yo";

    public static void log(String message) { Log.i(TAG, message); }
    /**
     * Formats with String.format in the default locale; a format that does not match its arguments
     * throws.
     */
    public static void log(String tag, String format, Object... args) { Log.i(tag, String.format(format, args)); }
    public static void logWithTag(String tag, String message) { Log.i(tag, message); }
    public static void d(String message) { Log.d(TAG, message); }
    public static void warn(String message) { Log.w(TAG, message); }
    public static void error(String message) { Log.e(TAG, message); }
    public static void error(Throwable t) { Log.e(TAG, t.toString(), t); }
}
