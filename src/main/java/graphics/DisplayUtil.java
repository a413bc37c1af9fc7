/*
 * Reads the display size in pixels from the context's resource metrics and returns it as a
 * two-element array.
 */
package graphics;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    /** Returns {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
