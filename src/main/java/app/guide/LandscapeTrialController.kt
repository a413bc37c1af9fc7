/*
 * Chooses and shows the dialog for a landscape whose trial has ended, then either unlocks it or
 * switches the user to the village landscape. showAppropriateDialog picks by trial state: a zero
 * day counter leads to a dialog offering a trial unlock or another landscape, a rewarded trial
 * leads to an unlocked notice, and anything else leads to a trial-expired dialog. The fallback
 * clears the trial state and moves both the current city location and the geo location off this
 * landscape. The expired and unlocked dialogs finish the controller when closed, guarded by
 * isFinished.
 */
package app.guide

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import main.MainApp
import callback.IntentCallback
import controller.BaseController
import dialogs.MessageDialog
import i18n.Strings
import screen.LandscapeScreen
import rs.lib.mp.event.Callback
import screen.HostScreen
import trial.TrialUnlocker
import time.TimeUtil as Clock
import core.Logger as Log
import ui.Host as ControllerHost
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.geo.GeoLocationInfo

class LandscapeTrialController(host: ControllerHost, private val landscapeId: String) : BaseController(host) {
    var trialFinished: Boolean = false

    /**
     * The trial fields are reset only while the day counter is zero. Each location's landscape is
     * replaced only if it equals landscapeId, so a landscape the user chose elsewhere is kept;
     * manager.apply() then commits the geo-side change.
     */
    private fun useVillageFallback() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        if (info.getTrialDaysCounter() == 0) {
            info.setTrialTimestamp(0)
            info.setRewardedTrial(false)
        }
        // set village landscape as current
        val manager: LocationManager = MainApp.get().geo.locationManager
        val locationInfo: LocationInfo = checkNotNull(requireContext().getLocationController().getCurrent().mainInfo)
        val cityInfo: LocationInfo = locationInfo.resolveCityInfo()
        if (cityInfo.getLandscapeId() == landscapeId) {
            cityInfo.setLandscapeId("com.yowindow.village")
            cityInfo.apply()
            // The city info was edited, but the change is applied through the main location too,
            // with the whole delta marked changed.
            val requestDelta = locationInfo.requestDelta()
            requestDelta.all = true
            locationInfo.apply()
        }
        val geoLocationInfo: GeoLocationInfo = manager.geoLocationInfo
        if (geoLocationInfo.landscape == landscapeId) {
            geoLocationInfo.landscape = "com.yowindow.village"
            geoLocationInfo.apply()
        }
        manager.apply()
    }

    /**
     * The zero-counter check runs first, so the rewarded flag is consulted only while trial days
     * remain; for example, counter 2 and rewarded true gives the unlocked notice.
     */
    override fun showAppropriateDialog() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        if (info.getTrialDaysCounter() == 0) {
            showSelectLandscapeDialog()
            return
        }
        if (info.isRewardedTrial()) {
            showUnlockedDialog()
            return
        }
        showTrialExpiredDialog()
    }
    private fun showSelectLandscapeDialog() {
        val f = (requireContext() as HostScreen).getFragment() as LandscapeScreen
        val info: LandscapeInfo = checkNotNull(LandscapeInfoCollection.get(landscapeId))
        val dialog = MessageDialog(f, Strings.get("Landscape trial period is over"), null, 1);
        dialog.setTrialExpired(true)
        dialog.setUnlockButtonText(Strings.get("Unlock landscape"))
        dialog.prepare()
        dialog.setTrialButtonText(Strings.getTrialOfferText(3))
        dialog.setOnUnlockResult { doneEvent ->
            // result codes 6, 2 and 5 leave the landscape locked
            if (doneEvent.getCode() == 6 || doneEvent.getCode() == 2 || doneEvent.getCode() == 5) {
                useVillageFallback()
            } else {
                // Any result code other than the three above counts as success: the event value
                // goes to TrialUnlocker, the timestamp restarts the trial from now, and apply
                // persists it before the unlocked notice opens.
                TrialUnlocker.unlock(info, doneEvent.getValue())
                info.setTrialTimestamp(Clock.now())
                info.apply()
                showUnlockedDialog()
            }
        }
        dialog.setPurchaseButtonVisible(false)
        dialog.setCancelButtonVisible(false)
        dialog.setSelectButtonVisible(true)
        dialog.setSelectButtonText(Strings.get("Select a landscape"))

        dialog.setOnSelectClick {
            // The dialog is hidden rather than dismissed so it can be shown again if the picker
            // returns without a choice.
            dialog.getDialog().hide()
            f.beginLandscapeSelection()

            f.mainMenu.selectLandscape(null, object: IntentCallback(){
                override fun onResult(intent: Intent) {
                    val id = intent.getStringExtra("selectedLandscapeId")
                    // A missing selectedLandscapeId means nothing was picked, so the same expired
                    // dialog reappears and the user must still choose.
                    if (id == null) {
                        dialog.getDialog().show()
                    }
                    else {
                        // This is the same trial reset as the fallback, but without swapping
                        // landscapes, because the user has picked a replacement.
                        if (info.getTrialDaysCounter() == 0) {
                            info.setTrialTimestamp(0)
                            info.setRewardedTrial(false)
                        }
                        dialog.getDialog().dismiss()
                    }
                    // This runs on both branches, pairing with beginLandscapeSelection above.
                    f.endLandscapeSelection()
                }

            })
        }

        // Cancelling leaves the user on the village landscape wherever this one was in use.
        dialog.setOnCancel{
            useVillageFallback()
        }
        dialog.show {
        }
    }

    private fun showTrialExpiredDialog() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        val title: String
        val resId: Int
        // Without a loaded manifest the dialog still opens, with title "?" and image id -1 after
        // the error is logged.
        if (info.hasManifest) {
            title = Strings.get(checkNotNull(info.getManifest().getName()))
            resId = info.getManifest().drawableId
        } else {
            Log.error(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            title = "?"
            resId = -1
        }
        val messageText = Strings.format("\"{0}\" landscape is a part of Full Version.", title) +
                " " +
                Strings.get("However, you can try it now.")

        val dialog = MessageDialog((host.getScreen() as HostScreen).getFragment() as LandscapeScreen, title, messageText, 1)
        dialog.setUnlockButtonText(Strings.get("Unlock landscape"))
        dialog.setFullVersionText(Strings.get("All the landscapes available in Full Version of YoWindow"))
        dialog.setSelectButtonVisible(false)
        dialog.setImageResource(resId)
        dialog.setTrialDaysCounter(info.getTrialDaysCounter())

        dialog.show {
        }

        // The close listener is added after show; it ends the controller unless it has already
        // finished.
        dialog.getOnClose().add(Callback<Any?> { message: Any? ->
            if (!isFinished) {
                finish()
            }
        })
    }

    private fun showUnlockedDialog() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        val landscapeName: String
        if (info.hasManifest) {
            landscapeName = Strings.get(checkNotNull(info.getManifest().getName()))
        } else {
            Log.error(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            landscapeName = "?"
        }

        // The unlocked notice is a plain AlertDialog on the host activity; dismissing it in any
        // way finishes the controller.
        val f = requireContext() as HostScreen
        val b = AlertDialog.Builder(f.getActivity())
            .setTitle(Strings.format("Landscape \"{0}\" unlocked.", landscapeName))
            .setMessage(Strings.getTrialUnlockedText(3))
        val dlg = b.create()
        dlg.setOnDismissListener(DialogInterface.OnDismissListener { di: DialogInterface? ->
            if (!isFinished) {
                finish()
            }
        })
        dlg.show()
    }
}
