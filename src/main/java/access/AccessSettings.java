package access;

import yo.lib.mp.model.options.GeneralSettings;

/** Whether the user allows the app to use shared storage. */
public class AccessSettings {
    public static final AccessSettings instance = new AccessSettings();
    private static final String KEY = "storage_access_enabled";

    /**
     * Defaults to true, so an install that never stored a choice counts as allowed.
     */
    public boolean isEnabled() {
        return GeneralSettings.getBoolean(KEY, true);
    }

    public void setEnabled(boolean value) {
        GeneralSettings.setBoolean(KEY, value);
    }
}
