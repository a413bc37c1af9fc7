package app.guide

import i18n.Strings
import yo.lib.mp.model.options.GeneralOptions

/** Shows an older install where the landscapes are opened; it is seen once. */
class OpenLandscapeGuide(host: GuideContext) : LandscapeDiscoveryGuide(host) {
    init {
        title = Strings.get("Open any landscape")
    }

    override fun launch() {
        // Marked seen before the guide runs, so it counts as seen even if left unfinished.
        GeneralOptions.wasOpenAnyLandscapeSeen = true
        super.launch()
    }
}
