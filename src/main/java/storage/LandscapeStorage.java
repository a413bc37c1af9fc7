package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Landscape folders: 1 = the old shared YoWindow folder, 2 = the app's own external files folder. */
public class LandscapeStorage {
    private final Context context;

    public LandscapeStorage(Context context) {
        this.context = context;
    }

    public String getPath(int kind) {
        if (kind == 1) {
            return new File(Environment.getExternalStorageDirectory(), "YoWindow/landscapes").getAbsolutePath();
        }
        File dir = context.getExternalFilesDir("landscapes");
        if (dir == null) dir = new File(context.getFilesDir(), "landscapes");
        return dir.getAbsolutePath();
    }

    public static List<File> listLandscapes(File dir) {
        List<File> result = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return result;
        for (File f : files) {
            if (f.isDirectory() || f.getName().endsWith(".yla")) result.add(f);
        }
        return result;
    }
}
