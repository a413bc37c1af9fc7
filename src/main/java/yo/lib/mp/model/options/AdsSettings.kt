/*
 * Holds one persisted ads timestamp, a Long pref that reads 0 until it is set.
 */
package yo.lib.mp.model.options

import yo.lib.mp.model.Pref

object AdsSettings {
    var psiDisplayTimestamp by Pref("ads.psiDisplayTimestamp", 0L)
}
