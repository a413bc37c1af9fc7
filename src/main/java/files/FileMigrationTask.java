package files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import core.Logger;
import core.Threads;
import main.MainApp;
import rs.lib.mp.task.Task;
import storage.LandscapeStorage;
import yo.lib.mp.model.options.GeneralSettings;

/** Copies the old shared-folder landscapes missing from the app's own folder into it, once. */
public class FileMigrationTask extends Task {
    private static final String KEY = "files_migrated";

    public static boolean isNeeded(boolean storageGranted) {
        return storageGranted && !GeneralSettings.getBoolean(KEY, false);
    }

    @Override
    protected void doStart() {
        Context context = MainApp.get().getContext();
        Threads.background.post(() -> {
            LandscapeStorage storage = new LandscapeStorage(context);
            File target = new File(storage.getPath(2));
            target.mkdirs();
            for (File f : LandscapeStorage.listLandscapes(new File(storage.getPath(1)))) {
                File to = new File(target, f.getName());
                if (to.exists()) continue;
                try {
                    copy(f, to);
                } catch (IOException e) {
                    Logger.warn("FileMigrationTask, failed to copy " + f + ": " + e);
                }
            }
            GeneralSettings.setBoolean(KEY, true);
            Threads.getController().post(this::finish);
        });
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] files = from.listFiles();
            if (files != null) for (File f : files) copy(f, new File(to, f.getName()));
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}
