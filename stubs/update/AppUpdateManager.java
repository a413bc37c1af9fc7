// Stand-in for the store's in-app update service: no store is reachable, so every request fails.
package update;

import core.Logger;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Callback;

public class AppUpdateManager {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
    private int lastRequestMode = -1;

    public void requestUpdate(int mode, Callback<RsError> onError) {
        lastRequestMode = mode;
        Logger.log("update requested, mode=" + mode);
        onError.call(new RsError("error", "No update service"));
    }

    public int getLastRequestMode() {
        return lastRequestMode;
    }
}
