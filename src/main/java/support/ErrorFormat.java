package support;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Formats a throwable with its stack trace. */
public class ErrorFormat {
    public static String format(Throwable t) {
        // A null throwable gives the text "null" instead of throwing.
        if (t == null) return "null";
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
