package support;

import java.util.HashMap;
import java.util.Map;

import core.Logger;

/** Stand-in for the crash-reporting service: logs each report with the parameters set so far. */
public class ErrorReporter {
    private static final Map<String, String> params = new HashMap<>();

    public static void setParam(String key, String value) {
        params.put(key, value);
    }

    public static void report(String message) {
        report(new IllegalStateException(message));
    }

    public static void report(Throwable t) {
        Logger.error("ErrorReporter: " + t + ", params=" + params);
    }
}
