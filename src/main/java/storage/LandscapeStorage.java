/*
 * Finds the landscape folders and brings landscapes from the old shared folder into the app's own
 * one. transferOldLandscapes takes the entries that listLandscapes finds in the old folder and
 * hands each one to transfer. transfer renames the entry or copies it byte by byte, recursing into
 * folders.
 */
package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import core.Logger;

/** Landscape folders: 1 = the old shared folder, 2 = the app's own external files folder. */
public class LandscapeStorage {
    private final Context context;

    public LandscapeStorage(Context context) {
        this.context = context;
    }

    /**
     * Any kind other than 1 gets the app folder. When external storage is unavailable,
     * getExternalFilesDir returns null and internal filesDir is used instead.
     */
    public String getPath(int kind) {
        if (kind == 1) {
            return new File(Environment.getExternalStorageDirectory(), "Weather/landscapes").getAbsolutePath();
        }
        File dir = context.getExternalFilesDir("landscapes");
        if (dir == null) dir = new File(context.getFilesDir(), "landscapes");
        return dir.getAbsolutePath();
    }

    public static List<File> listLandscapes(File dir) {
        List<File> result = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, so a missing old folder yields
        // an empty list and nothing is transferred.
        if (files == null) return result;
        for (File f : files) {
            if (f.isDirectory() || f.getName().endsWith(".yla")) result.add(f);
        }
        return result;
    }

    /** Copies (or moves) the old shared folder's landscapes into the app's own folder; a copy keeps what is there. */
    public void transferOldLandscapes(boolean move) {
        File target = new File(getPath(2));
        target.mkdirs();
        for (File f : listLandscapes(new File(getPath(1)))) {
            File to = new File(target, f.getName());
            if (!move && to.exists()) continue;
            try {
                transfer(f, to, move);
            } catch (IOException e) {
                Logger.warn("LandscapeStorage, failed to transfer " + f + ": " + e);
            }
        }
    }

    private static void transfer(File from, File to, boolean move) throws IOException {
        // A move tries a plain rename first and falls back to copy-then-delete.
        if (move && from.renameTo(to)) return;
        if (from.isDirectory()) {
            to.mkdirs();
            File[] files = from.listFiles();
            // Children recurse with the same move flag. In a move, each child is therefore deleted
            // before its folder, so the final delete meets an emptied folder.
            if (files != null) for (File f : files) transfer(f, new File(to, f.getName()), move);
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
        if (move) from.delete();
    }
}
