package support;

/** An in-memory debug text, shown in crash messages. */
public class DebugLog {
    public static String log = "";

    /**
     * Synchronized so lines added from several threads are not lost.
     */
    public static synchronized void add(String line) {
        log += line + "\n";
    }
}
