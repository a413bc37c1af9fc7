/*
 * Offers a newly added landscape as a guide item titled with its manifest name. Accepting opens
 * the landscape. Dismissing marks featureId seen and logs an analytics event, but only if the item
 * was shown long enough.
 */
package app.guide

import i18n.Strings

import support.Analytics

import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions

class NewLandscapeItem(host: GuideContext, private val landscapeId: String, resourceId: Int) : LandscapeItemBase(host) {
    var featureId = landscapeId

    init {
        setImageResId(resourceId)
        // Construction throws when the collection has no info for landscapeId or its manifest has
        // no name.
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        val manifest = info.manifest
        setTitle(Strings.get(manifest.name ?: throw IllegalStateException("Required value was null.")))
        setSummary(Strings.get("New landscape"))
        setButtonText(Strings.get("Open"))
    }

    override fun onAccept() {
        host.getScreen().openLandscape(landscapeId, false)
    }

    override fun onCancelled() {
        if (isRunning) finish()
    }

    override fun onDismissedAction() {
        if (isShownLongEnough()) {
            GeneralOptions.markFeatureSeen(featureId)
            val details = HashMap<String, String>()
            details["featureId"] = featureId
            Analytics.logEvent("new_landscape_offered", details)
        }
    }
}
