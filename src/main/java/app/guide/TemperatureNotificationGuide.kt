/*
 * Shows a dialog whose Open button goes to the notification settings; isNeeded tells whether the
 * offer applies.
 */
package app.guide

import android.app.AlertDialog
import i18n.Strings
import main.MainApp
import notification.Notifications
import yo.lib.mp.model.options.GeneralOptions

/** Offers to turn on the temperature notification when it is off; offered once. */
class TemperatureNotificationGuide(host: GuideContext) : TimedLaunchController(host) {
    override fun launch() {
        // Written before the dialog shows, so the offer counts as made even if the user closes it
        // straight away.
        GeneralOptions.setNextOfferLaunchCount(OFFER_ID, -1L)
        val activity = (host as GuideContext).getActivityHost().requireActivity()
        val dialog = AlertDialog.Builder(activity)
            .setTitle(Strings.get("Temperature in the status bar"))
            .setMessage(Strings.get("Turn on the temperature notification to see the current temperature at a glance."))
            .setPositiveButton(Strings.get("Open")) { _, _ -> Notifications.openSettings(activity) }
            .setNegativeButton(Strings.get("Skip"), null)
            .create()
        // Any close, Open or Skip included, ends the guide.
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    companion object {
        const val OFFER_ID = "temperatureNotificationMissing"
        const val CHANNEL_ID = "temperature"

        /**
         * True when notifications are off for the app as a whole, or only the temperature channel
         * is off.
         */
        fun isNeeded(): Boolean {
            val context = MainApp.getContext()
            return !Notifications.areEnabled(context) || !Notifications.isChannelEnabled(context, CHANNEL_ID)
        }
    }
}
