/*
 * Shows a dialog explaining why location is needed; OK asks the system for fine and coarse
 * location, and the guide finishes whenever the dialog closes.
 */
package app.guide

import android.Manifest
import android.app.AlertDialog
import androidx.core.app.ActivityCompat
import i18n.Strings

/** Asks for the location permission the weather of the current place needs. */
class PermissionGuide(host: GuideContext) : TimedLaunchController(host) {
    override fun launch() {
        val activity = (host as GuideContext).getActivityHost().requireActivity()
        val dialog = AlertDialog.Builder(activity)
            .setMessage(Strings.get("This app needs the location permission to show the weather where you are."))
            .setPositiveButton(Strings.get("OK")) { _, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_CODE)
            }
            .setNegativeButton(Strings.get("Cancel"), null)
            .create()
        // Finishes on any close, so the guide does not wait for the permission answer.
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    companion object {
        /**
         * Passed to requestPermissions; the activity's permission result carries it back.
         */
        const val REQUEST_CODE = 3
    }
}
