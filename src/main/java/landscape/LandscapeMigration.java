package landscape;

import android.content.Context;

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
            new LandscapeStorage(context).transferOldLandscapes(true);
            GeneralSettings.setLandscapeMovedToStorage(true);
            Threads.getController().post(() -> onFinish.fire(new Event("finish", this)));
        });
    }
}
