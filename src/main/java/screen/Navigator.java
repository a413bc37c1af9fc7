package screen;

import android.content.Intent;
import android.os.Bundle;

import callback.IntentCallback;
import yo.activity.LandscapesActivity;

/** Opens the landscape screen and hands its result to the waiting callback. */
public class Navigator {
    public static final int REQUEST_LANDSCAPES = 1;
    private final LandscapeScreen screen;
    private IntentCallback pending;

    Navigator(LandscapeScreen screen) {
        this.screen = screen;
    }

    public void openLandscapes(Bundle extras, IntentCallback callback) {
        pending = callback;
        Intent intent = new Intent(screen.requireContext(), LandscapesActivity.class);
        if (extras != null) intent.putExtras(extras);
        screen.startActivityForResult(intent, REQUEST_LANDSCAPES);
    }

    public void selectLandscape(Bundle extras, IntentCallback callback) {
        openLandscapes(extras, callback);
    }

    void onResult(int requestCode, Intent data) {
        IntentCallback callback = pending;
        if (requestCode != REQUEST_LANDSCAPES || callback == null) return;
        pending = null;
        callback.onResult(data != null ? data : new Intent());
    }
}
