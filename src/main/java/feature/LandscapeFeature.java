package feature;

import android.os.Build;

/** Whether this device can show landscapes. */
public class LandscapeFeature {
    public static boolean isSupported() {
        // API 21 is Android 5.0. Older devices report unsupported.
        return Build.VERSION.SDK_INT >= 21;
    }
}
