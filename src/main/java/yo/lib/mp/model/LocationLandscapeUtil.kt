/*
 * Collects the ids of landscapes that are new but not yet notified, then marks each one notified
 * and stores it through its apply.
 */
package yo.lib.mp.model

import yo.lib.mp.model.landscape.LandscapeInfoCollection

object LocationLandscapeUtil {
    @JvmStatic
    fun findLandscapesToNotifyAbout(locationId: String): Array<String> =
        LandscapeInfoCollection.getAll().filter { it.isNew && !it.isNotified }.map { it.id }.toTypedArray()

    @JvmStatic
    fun markAllLandscapesNotified(locationId: String?) {
        for (id in findLandscapesToNotifyAbout(locationId ?: "")) {
            // get returns null for an id with neither bundled nor stored data, and such ids are
            // skipped.
            val info = LandscapeInfoCollection.get(id) ?: continue
            info.isNotified = true
            info.apply()
        }
    }
}
