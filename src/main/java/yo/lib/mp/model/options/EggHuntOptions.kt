/*
 * Holds one persisted flag, false until set, that records whether the egg hunt welcome was seen.
 */
package yo.lib.mp.model.options

import yo.lib.mp.model.Pref

object EggHuntOptions {
    var isWelcomeSeen by Pref("eggHunt.welcomeSeen", false)
}
