/*
 * Runs the landscape copy on the background thread, then records completion in settings and
 * finishes the task back on the main thread.
 */
package files;

import android.content.Context;

import core.Threads;
import main.MainApp;
import rs.lib.mp.task.Task;
import storage.LandscapeStorage;
import yo.lib.mp.model.options.GeneralSettings;

/** Copies the old shared-folder landscapes missing from the app's own folder into it, once. */
public class FileMigrationTask extends Task {
    private static final String KEY = "files_migrated";

    public static boolean isNeeded(boolean storageGranted) {
        // False without storage access or once a run has saved the flag.
        return storageGranted && !GeneralSettings.getBoolean(KEY, false);
    }

    @Override
    protected void doStart() {
        Context context = MainApp.get().getContext();
        Threads.background.post(() -> {
            new LandscapeStorage(context).transferOldLandscapes(false);
            // Saved only after the copy returns, so a run cut off before the copy ends is needed
            // again next time.
            GeneralSettings.setBoolean(KEY, true);
            Threads.getController().post(this::finish);
        });
    }
}
