/*
 * Reports whether the app is installed on external storage, read from the FLAG_EXTERNAL_STORAGE
 * bit of its ApplicationInfo flags.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Where the app is installed. */
public class StorageUtil {
    public static boolean isOnExternalStorage(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
}
