package app.guide

import android.app.AlertDialog
import i18n.Strings

/** Tells a user whose app was unlocked for people that the unlock no longer applies. */
class UnlockForPeopleGuide(host: GuideContext) : TimedLaunchController(host) {
    override fun launch() {
        val activity = (host as GuideContext).getActivityHost().requireActivity()
        val dialog = AlertDialog.Builder(activity)
            .setTitle(Strings.get("Full Version"))
            .setMessage(Strings.get("The free Full Version is no longer available in your region."))
            .setPositiveButton(Strings.get("OK"), null)
            .create()
        // The guide ends when the dialog closes, whether by OK, back or a tap outside it.
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }
}
