package time;

import java.util.TimeZone;

/** Wall-clock helpers; a timestamp of 0 or less means "never set". */
public class TimeUtil {
    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean isUndefined(long t) {
        return t <= 0;
    }

    public static long getLocalTime(String timeZoneId) {
        long now = now();
        // Adds the zone's offset at now, daylight saving included; an unknown id falls back to
        // GMT, offset 0.
        return now + TimeZone.getTimeZone(timeZoneId).getOffset(now);
    }
}
