/*
 * Wraps prefs in typed getters and setters for named flags and counters, exposed to Java through
 * @JvmStatic. Every setter writes at once with apply(). Long values default to 0 and are reached
 * only through the private getLong and setLong.
 */
package yo.lib.mp.model.options

import yo.lib.mp.model.Prefs

object GeneralSettings {
    /**
     * These accessors are public and take any key, so callers can reach flags that have no named
     * accessor below.
     */
    @JvmStatic fun getBoolean(key: String, def: Boolean): Boolean = Prefs.get().getBoolean(key, def)
    @JvmStatic fun setBoolean(key: String, value: Boolean) = Prefs.get().edit().putBoolean(key, value).apply()
    private fun getLong(key: String) = Prefs.get().getLong(key, 0L)
    private fun setLong(key: String, value: Long) = Prefs.get().edit().putLong(key, value).apply()

    @JvmStatic fun isLandscapeMovedToStorage() = getBoolean("landscapeMovedToStorage", false)
    @JvmStatic fun setLandscapeMovedToStorage(value: Boolean) = setBoolean("landscapeMovedToStorage", value)
    @JvmStatic fun isNewLandscapesNotificationPending() = getBoolean("newLandscapesNotificationPending", false)
    @JvmStatic fun setNewLandscapesNotificationPending(value: Boolean) = setBoolean("newLandscapesNotificationPending", value)
    /**
     * Counters start at 0, and a caller raises one by reading it and then writing back the new
     * value.
     */
    @JvmStatic fun getActivitySessionCount() = getLong("activitySessionCount")
    @JvmStatic fun setActivitySessionCount(value: Long) = setLong("activitySessionCount", value)
    @JvmStatic fun getLaunchCount() = getLong("launchCount")
    @JvmStatic fun setLaunchCount(value: Long) = setLong("launchCount", value)
    @JvmStatic fun isFixAerisStationPrefixesMigrated() = getBoolean("fixAerisStationPrefixesMigrated", false)
    @JvmStatic fun setFixAerisStationPrefixesMigrated(value: Boolean) = setBoolean("fixAerisStationPrefixesMigrated", value)
}
