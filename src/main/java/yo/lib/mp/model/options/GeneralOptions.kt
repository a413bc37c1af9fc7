/*
 * Exposes app-wide one-off flags and counters as properties delegated to Pref. Each property is
 * bound to its own key, with a default that is returned until the key is written. GuideState
 * builds three keys from a prefix, so each instance tracks one guide. The static functions build
 * keys from an id to keep per-offer launch counters and per-feature seen flags, and each setter
 * writes at once.
 */
package yo.lib.mp.model.options

import yo.lib.mp.model.Pref
import yo.lib.mp.model.Prefs

object GeneralOptions {
    var isTutorialComplete by Pref("tutorialComplete", false)
    var isTutorialSwipeDownComplete by Pref("tutorialSwipeDownComplete", false)
    var isTutorialSwipeDownCancelled by Pref("tutorialSwipeDownCancelled", false)
    var isTutorialInspectorComplete by Pref("tutorialInspectorComplete", false)
    var wasLandscapeButtonTapped by Pref("wasLandscapeButtonTapped", false)
    var wasAnyLandscapeSelected by Pref("wasAnyLandscapeSelected", false)
    /**
     * This defaults to true, so the alert stays due until the flag is cleared.
     */
    var toShowExternalStorageAlert by Pref("toShowExternalStorageAlert", true)
    var wasHudSwipedUp by Pref("wasHudSwipedUp", false)
    var wasHudSwipedDown by Pref("wasHudSwipedDown", false)
    /**
     * This also defaults to true, so a rate request stays required until it is switched off.
     */
    var isRateRequired by Pref("rateRequired", true)
    var wasPhotoLandscapeMade by Pref("wasPhotoLandscapeMade", false)
    var wasOpenAnyLandscapeSeen by Pref("wasOpenAnyLandscapeSeen", false)
    var lastSaleDate by Pref("lastSaleDate", 0L)
    var installVersionCode by Pref("installVersionCode", 0)

    val haveFun = HaveFun
    @JvmField val eggHunt = EggHuntOptions
    val alarmNotificationDisabledGuide = GuideState("alarmNotificationDisabledGuide")
    val authoredLandscapesAndroidQMigrationGuide = GuideState("authoredLandscapesAndroidQMigrationGuide")
    val backgroundLocationDisabledGuide = GuideState("backgroundLocationDisabledGuide")
    val appUpdate = GuideState("appUpdate")

    object HaveFun {
        var isEnabled by Pref("haveFun.enabled", true)
    }

    class GuideState(key: String) {
        /**
         * Example: GuideState("appUpdate") uses the keys appUpdate.toShow, appUpdate.timestamp and
         * appUpdate.lastOfferVersionCode. Two instances built with the same key share the same
         * stored values.
         */
        var toShow by Pref("$key.toShow", true)
        var timestamp by Pref("$key.timestamp", 0L)
        var lastOfferVersionCode by Pref("$key.lastOfferVersionCode", 0L)
    }

    /**
     * For id "x" this reads "offer.x.next", which is 0 until it is set.
     */
    @JvmStatic fun getNextOfferLaunchCount(id: String): Long = Prefs.get().getLong("offer.$id.next", 0L)
    @JvmStatic fun setNextOfferLaunchCount(id: String, value: Long) = Prefs.get().edit().putLong("offer.$id.next", value).apply()
    /**
     * The delta defaults to 1, not 0, when it was never stored.
     */
    @JvmStatic fun getOfferLaunchDelta(id: String): Long = Prefs.get().getLong("offer.$id.delta", 1L)
    @JvmStatic fun setOfferLaunchDelta(id: String, value: Long) = Prefs.get().edit().putLong("offer.$id.delta", value).apply()
    @JvmStatic fun wasFeatureSeen(id: String): Boolean = Prefs.get().getBoolean("feature.$id.seen", false)
    /**
     * This only ever writes true; no function here clears a seen flag.
     */
    @JvmStatic fun markFeatureSeen(id: String) = Prefs.get().edit().putBoolean("feature.$id.seen", true).apply()
}
