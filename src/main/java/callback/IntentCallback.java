package callback;

import android.content.Intent;

/** Receives the result of a screen started for a result. */
public abstract class IntentCallback {
    /**
     * Subclasses receive the intent the started screen sent back.
     */
    public abstract void onResult(Intent intent);
}
