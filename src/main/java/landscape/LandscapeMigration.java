package landscape;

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
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import storage.LandscapeStorage;
import yo.lib.mp.model.options.GeneralSettings;

/** Moves the landscapes from the old shared folder into the app's own folder, then fires onFinish. */
public class LandscapeMigration {
    public final EventDispatcher<Event> onFinish = new EventDispatcher<>();

    public LandscapeMigration() {
    }

    public void start() {
        Context context = MainApp.get().getContext();
        Threads.background.post(() -> {
            LandscapeStorage storage = new LandscapeStorage(context);
            File target = new File(storage.getPath(2));
            target.mkdirs();
            for (File f : LandscapeStorage.listLandscapes(new File(storage.getPath(1)))) {
                try {
                    move(f, new File(target, f.getName()));
                } catch (IOException e) {
                    Logger.warn("LandscapeMigration, failed to move " + f + ": " + e);
                }
            }
            GeneralSettings.setLandscapeMovedToStorage(true);
            Threads.getController().post(() -> onFinish.fire(new Event("finish", this)));
        });
    }

    private static void move(File from, File to) throws IOException {
        if (from.renameTo(to)) return;
        if (from.isDirectory()) {
            to.mkdirs();
            File[] files = from.listFiles();
            if (files != null) for (File f : files) move(f, new File(to, f.getName()));
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
        from.delete();
    }
}
