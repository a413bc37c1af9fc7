package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import main.MainApp;

/** Runtime permission checks. */
public class Permissions {
    public static final Permissions instance = new Permissions();

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean check(PermissionType type) {
        String permission = type == PermissionType.STORAGE ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.ACCESS_FINE_LOCATION;
        return isGranted(MainApp.get().getContext(), permission);
    }
}
