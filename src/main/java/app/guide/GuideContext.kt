/*
 * Decides which single onboarding or promotional guide to show when the main screen opens, and
 * chains the early tutorial guides together through finish listeners. startFirstGuide walks a
 * fixed priority list of conditions built from stored options, remote config, billing and
 * permission state, adds the first matching guide and returns. The home location search, time
 * swipe, inspector and landscape discovery guides are linked by the inner listener classes, which
 * release each finished guide and pick the next step unless it was cancelled. The inspectorStarted
 * flag is shared by startFirstGuide and those listeners so that only one inspector guide is
 * created.
 */
package app.guide

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import support.AppConfig as BuildFlags
import support.ErrorReporter as ErrorLog
import core.Threads
import controller.GuideHost
import controller.GuideWin
import feature.LandscapeFeature
import controller.BaseController as Guide
import main.MainApp as AppHost
import i18n.Strings as Translations
import support.Analytics
import core.Logger
import rs.lib.mp.event.Event as EventBase
import rs.lib.mp.event.EventListener
import text.TextUtil
import time.TimeUtil
import screen.LandscapeScreen as MainFragment
import permission.Permissions as PermissionUtil
import util.StorageUtil
import win.MainWin
import yo.app.R
import yo.lib.mp.model.IBillingModel
import yo.lib.mp.model.LocationLandscapeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.AdsSettings
import yo.lib.mp.model.options.EggHuntOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.UiOptions

class GuideContext : GuideHost {
  /**
   * Set by whichever path first creates an InspectorGuide, either startFirstGuide or
   * LandscapeButtonListener; a later attempt is reported and skipped rather than adding another
   * inspector guide.
   */
  private var inspectorStarted: Boolean = false
  /**
   * Guards startFirstGuide against a second run; it is set before the splash check, so even a call
   * that returns early because the splash is active counts as the one allowed call.
   */
  private var firstGuideStarted: Boolean = false
  constructor(win: GuideWin) : super(win)

  // Continues with the time swipe guide once the home location guide is finished
  private val firstSwipeListener: FirstSwipeListener = this.FirstSwipeListener()

  // Continues after the time swipe guide is finished
  private val landscapeButtonListener: LandscapeButtonListener = this.LandscapeButtonListener()

  /**
   * Releases the finished inspector guide and, unless it was cancelled, moves on to the landscape
   * discovery guide.
   */
  private val inspectorListener: InspectorDismissListener = this.InspectorDismissListener()

  /**
   * Adds an immediate swipe-down notification guide, set up the same way as the swipe-down branch
   * of startFirstGuide; nothing is added when the current guide is already a
   * LandscapeNotificationController, so repeated calls do not stack duplicates.
   */
  override fun showSwipeGuide() {
    val guide: Guide? = this.currentGuide()
    if (guide !is LandscapeNotificationController) {
      val swipeDownGuide = LandscapeNotificationController(this)
      swipeDownGuide.setMode(TutorialHudSwipeController.SWIPE_DOWN_MODE)
      swipeDownGuide.immediate = true
      this.addGuide(swipeDownGuide)
    }
  }

  /**
   * Shows a cancelable dialog whose single button hands url to the main controller's openUrl with
   * false; closing it by back or an outside tap does nothing further.
   */
  fun showOpenDialog(title: String?, message: String?, url: String?) {
    val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this.getActivityHost().getActivity())
    dialogBuilder.setTitle(title).setMessage(message).setCancelable(true).setIcon(R.mipmap.ic_launcher).setPositiveButton(
       Translations.get("Open"),
      { dialog: DialogInterface?, which: Int -> openStoreLink(url, dialog, which) }
    )
    val dialog: AlertDialog = dialogBuilder.create()
    dialog.show()
  }

  /**
   * Builds a cancelable dialog with a fixed translated message and the given title; only the
   * Update button acts, by calling startUpdate on the fragment.
   */
  fun showUpdateDialog(title: String?) {
    val message: String = Translations.get("You need to update YoWindow")
    val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this.getActivityHost().getActivity())
    dialogBuilder.setMessage(message).setCancelable(true).setIcon(R.mipmap.ic_launcher).setTitle(title).setPositiveButton(
       Translations.get("Update"),
      { dialog: DialogInterface?, which: Int -> onUpdateClicked(dialog, which) }
    )
    val dialog: AlertDialog = dialogBuilder.create()
    dialog.show()
  }

  /**
   * Each branch below adds at most one guide and returns, so the order of the checks is the
   * priority order. For example, with a fixed home set, the tutorial complete and the HUD visible,
   * but the inspector tutorial neither complete nor visible, control skips every middle branch and
   * reaches the final else, which starts the inspector guide.
   */
  fun startFirstGuide() {
    if (this.firstGuideStarted) {
      throw IllegalStateException("startFirstGuide() called for the second time")
    } else {
      this.firstGuideStarted = true
      val splashPage = this.getActivityHost().getMainController().getSplashController()
      // While the splash page is active no guide is started, and because the flag is already set
      // this call cannot be repeated later.
      if (splashPage.isActive()) {
        return
      } else {
        val locationManager: LocationManager = AppHost.getInstance().getLocationController().getManager()
        // With no fixed home location the location search guide runs first, and firstSwipeListener
        // continues the chain with the time swipe guide when it ends.
        if (locationManager.fixedHomeId == null) {
          val home = InitialLocationSearchGuide(this)
          home.onFinished.add(this.firstSwipeListener)
          this.addGuide(home)
          return
        } else if (BuildFlags.isTest) {
          return
        } else if (!GeneralOptions.isTutorialComplete) {
          Logger.log("First TimeSwipeGuide()")
          val tsg = TimeSwipeGuide(this)
          tsg.onFinished.add(this.landscapeButtonListener)
          this.addGuide(tsg)
          return
        } else if (!UiOptions.hud.isVisible && !GeneralOptions.isTutorialSwipeDownComplete) {
          val swipeDownGuide = LandscapeNotificationController(this)
          swipeDownGuide.setMode(TutorialHudSwipeController.SWIPE_DOWN_MODE)
          swipeDownGuide.immediate = true
          this.addGuide(swipeDownGuide)
          return
        } else if (GeneralOptions.isTutorialInspectorComplete || UiOptions.Hud.inspector.isVisible) {
          val remoteConfig = AppHost.getInstance().getRemoteConfig()
          // Consent is requested only when the remote config flag is on, a consent manager exists
          // and it reports that consent is required; this does not stop the guide selection below.
          if (remoteConfig.getBoolean("support_gdpr")) {
            val consentManager = this.getActivityHost().getMainController().getConsentManager()
            if (consentManager != null && consentManager.isRequired()) {
              consentManager.requestConsent(this.getActivityHost())
            }
          }
          // The notable-date check uses the current local time in the home location's time zone,
          // so the egg hunt welcome follows the home location's date rather than the device's.
          val homeId: String = locationManager.resolveHomeId()
          val info: LocationInfo = LocationInfoCollection.get(homeId)
          val todayTimeMillis: Long = TimeUtil.getLocalTime(info.timeZone)
          val notableDate: Boolean = info.isNotableDate(todayTimeMillis, 4)
          if (notableDate && GeneralOptions.haveFun.isEnabled && !EggHuntOptions.isWelcomeSeen) {
            val guide = EggHuntGuide(this)
            this.addGuide(guide)
            return
          }
          // If landscapes are pending notification for the home location but the landscape feature
          // is unsupported, they are marked notified so this branch does not come back on later
          // launches.
          val landscapes: Array<String> = LocationLandscapeUtil.findLandscapesToNotifyAbout(homeId)
          if (!landscapes.isEmpty()) {
            if (LandscapeFeature.isSupported()) {
              this.addGuide(NewLandscapesGuide(this))
              return
            } else {
              LocationLandscapeUtil.markAllLandscapesNotified(homeId)
            }
          }
          // Same pattern for the global pending flag: the guide is shown with instantLaunch when
          // supported, otherwise the flag is cleared.
          if (GeneralSettings.isNewLandscapesNotificationPending()) {
            if (LandscapeFeature.isSupported()) {
              val guide: NewLandscapesGuide = NewLandscapesGuide(this)
              guide.instantLaunch = true
              this.addGuide(guide)
              return
            } else {
              GeneralSettings.setNewLandscapesNotificationPending(false)
            }
          }
          if (!GeneralOptions.wasLandscapeButtonTapped && !GeneralOptions.wasAnyLandscapeSelected) {
            this.addGuide(LandscapeDiscoveryGuide(this))
            return
          } else {
            // Whether the app sits on external storage is logged to analytics on every pass that
            // reaches this point, before deciding whether to warn about it.
            val isExternalStorage: Boolean = StorageUtil.isOnExternalStorage(AppHost.getContext())
            val arg = HashMap<String, String>()
            arg.put("action", TextUtil.fromBoolean(isExternalStorage))
            Analytics.logEvent("externalStorage", arg)
            if (GeneralOptions.toShowExternalStorageAlert && isExternalStorage) {
              this.addGuide(ExternalStorageGuide(this))
              return
            } else if (!(GeneralOptions.wasHudSwipedUp && GeneralOptions.wasHudSwipedDown || GeneralOptions.isTutorialSwipeDownComplete || GeneralOptions.isTutorialSwipeDownCancelled || GeneralSettings.getActivitySessionCount() < 15L && !BuildFlags.isDebug)) {
              this.addGuide(LandscapeNotificationController(this))
              return
            } else {
              val now: Long = TimeUtil.now()
              val psiDisplayTimestamp: Long = AdsSettings.psiDisplayTimestamp
              // A PSI counts as recent when its timestamp is defined and less than 60000 ms old;
              // one shown 30000 ms ago gives true and blocks the rate guide on this pass.
              val wasPsiLately: Boolean = !TimeUtil.isUndefined(psiDisplayTimestamp) && now - psiDisplayTimestamp < 60000L
              // The rate guide needs store linking allowed, rating required, a free license, at
              // least 25 sessions and no recent PSI.
              if (!YoModel.avoidStoreLinking && GeneralOptions.isRateRequired && YoModel.isFree() && GeneralSettings.getActivitySessionCount() >= 25L && !wasPsiLately) {
                this.addGuide(RateGuide(this))
                return
              } else if (this.showOceanUpdatePromo()) {
                return
              } else {
                val isDaylight: Boolean = info.isDaylight(TimeUtil.now())
                if (!GeneralOptions.wasPhotoLandscapeMade) {
                  // A next-offer launch count of -1 skips the offer; otherwise the photo landscape
                  // guide waits until the session count reaches that number and the home location
                  // is in daylight.
                  val photoLaunchCount: Long = GeneralOptions.getNextOfferLaunchCount("photoLandscape")
                  if (photoLaunchCount != -1L && GeneralSettings.getActivitySessionCount() >= photoLaunchCount && isDaylight) {
                    val guide = PhotoLandscapeGuide(this)
                    this.addGuide(guide)
                    return
                  }
                }
                if (YoModel.licenseManager.isSaleMode && YoModel.licenseManager.isFree() && AppHost.getInstance().getBilling().isAvailable()) {
                  val now2: Long = TimeUtil.now()
                  val lastSaleDate: Long = GeneralOptions.lastSaleDate
                  // 30 days
                  if (lastSaleDate == 0L || lastSaleDate + 2592000000L < now2) {
                    GeneralOptions.lastSaleDate = now2
                    GeneralOptions.setNextOfferLaunchCount("sale", 0L)
                    GeneralOptions.setOfferLaunchDelta("sale", 4L)
                  }
                  val saleLaunchCount: Long = GeneralOptions.getNextOfferLaunchCount("sale")
                  if (saleLaunchCount != -1L && GeneralSettings.getActivitySessionCount() >= saleLaunchCount) {
                    val guide = SaleGuide(this)
                    this.addGuide(guide)
                    return
                  }
                }
                val activity = this.getActivityHost().getActivity()
                if (BackgroundLocationGuide.isGuideNeeded(activity)) {
                  val guide = BackgroundLocationGuide(this)
                  this.addGuide(guide)
                  return
                }
                val context = this.getActivityHost().getContext()
                if (AlarmClockGuide.shouldShowAlarmGuide(context)) {
                  val guide = AlarmClockGuide(this)
                  this.addGuide(guide)
                  return
                }
                val temperatureLaunchCount: Long = GeneralOptions.getNextOfferLaunchCount(TemperatureNotificationGuide.OFFER_ID)
                if (TemperatureNotificationGuide.isNeeded() && temperatureLaunchCount != -1L && GeneralSettings.getActivitySessionCount() >= temperatureLaunchCount) {
                  this.addGuide(TemperatureNotificationGuide(this))
                  return
                }
                val requiredContext = this.getActivityHost().requireContext()
                // Missing permissions add the permission guide with immediate set, ahead of all
                // remaining checks.
                if (!PermissionUtil.hasPermissions(requiredContext)) {
                  val guide: TimedLaunchController = PermissionGuide(this)
                  guide.immediate = true
                  this.addGuide(guide)
                  return
                } else {
                  val billingModel: IBillingModel? = YoModel.licenseManager.billingModel
                  if (billingModel != null && billingModel.isUnlockedForPeople && !YoModel.remoteConfig.canUnlockForRu) {
                    this.addGuide(UnlockForPeopleGuide(this))
                    return
                  } else {
                    if (AndroidQMigrationGuide.shouldShowMigrationGuide(activity)) {
                      val guide = AndroidQMigrationGuide(this)
                      this.addGuide(guide)
                      return
                    } else {
                      // The flexible update check is skipped entirely when the fragment has no app
                      // update manager.
                      if (this.getActivityHost().getAppUpdateManager() != null) {
                        if (FlexibleAppUpdateGuide.isUpdateNeeded()) {
                          val guide = FlexibleAppUpdateGuide(this)
                          this.addGuide(guide)
                          return
                        }
                      }
                      // Installs whose recorded version code is below 1078 get the open landscape
                      // guide until wasOpenAnyLandscapeSeen is set; after that the weather button
                      // guide runs until that feature is marked seen, and otherwise no guide is
                      // added.
                      if (GeneralOptions.installVersionCode < 1078 && !GeneralOptions.wasOpenAnyLandscapeSeen) {
                        this.addGuide(OpenLandscapeGuide(this))
                        return
                      } else if (!GeneralOptions.wasFeatureSeen("reportWeatherButton")) {
                        val guide = WeatherButtonGuide(this)
                        this.addGuide(guide)
                        return
                      } else {
                        return
                      }
                    }
                  }
                }
              }
            }
          }
        } else {
          // Reached when the inspector tutorial is neither complete nor visible; the shared flag
          // stops a second inspector guide if LandscapeButtonListener already started one.
          if (this.inspectorStarted) {
            ErrorLog.report("Inspector Tutorial was already started")
            return
          } else {
            this.inspectorStarted = true
            val inspectorGuide = InspectorGuide(this)
            inspectorGuide.onFinished.add(this.inspectorListener)
            this.addGuide(inspectorGuide)
            return
          }
        }
      }
    }
  }

  /**
   * Returns true only when it added the promo guide, which lets startFirstGuide stop at that
   * point.
   */
  private fun showOceanUpdatePromo(): Boolean {
    val landscapeId = "com.yowindow.ocean"
    val guidePersistenceId = landscapeId + "-update"
    // Shown once per persistence id, and only to installs with version code 1045 or lower. The id
    // is stored as the guide's featureId.
    if (!GeneralOptions.wasFeatureSeen(guidePersistenceId) && GeneralOptions.installVersionCode <= 1045) {
      val guide = NewLandscapeItem(this, landscapeId, R.drawable.ocean_promo_512)
      guide.setCaptionText(Translations.get("Updated"))
      // The cast fails if the collection returns null for this id, and a missing manifest name
      // throws, so this path requires the landscape to be registered.
      val landscapeInfo = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
      val landscapeTitle = landscapeInfo.manifest.name ?: throw IllegalStateException("Required value was null.")
      guide.setTitle(Translations.get(landscapeTitle) + " - " + Translations.get("Updated"))
      guide.setSummary("\uD83D\uDC33\u26F5\uD83D\uDEF3\uFE0F " + Translations.get("Fish and ships"))
      guide.featureId = guidePersistenceId
      this.addGuide(guide)
      return true
    }
    return false
  }

  /**
   * The "Show again" checkbox starts checked, and only the OK button saves its state into
   * toShowExternalStorageAlert, so unchecking it and pressing OK stops future warnings, while
   * cancelling leaves the option unchanged.
   */
  private fun showExternalStorageWarning() {
    val activity = this.getActivityHost().getActivity()
    val layout = View.inflate(activity, R.layout.alert_check_box, null as ViewGroup?)
    val checkBox = layout.findViewById<CheckBox>(R.id.alert_checkbox)
    checkBox.setChecked(true)
    checkBox.text = Translations.get("Show again")
    val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this.getActivityHost().getActivity())
    val title: String = Translations.get("YoWindow installed on an external storage.")
    val msg: String = Translations.get("WARNING: YoWindow Wallpaper and Widgets may NOT be available when YoWindow is installed on an external storage (SD card).")
    dialogBuilder.setMessage(msg).setView(layout).setCancelable(true).setTitle(title).setPositiveButton("OK", { dialog: DialogInterface?, which: Int -> onExternalStorageChecked(checkBox, dialog, which) })
    val dialog: AlertDialog = dialogBuilder.create()
    dialog.show()
  }

  /**
   * Every dialog and guide check in this class goes through this to reach the fragment, its
   * activity and its main controller.
   */
  fun getActivityHost(): MainFragment {
    // Assumes the host is a MainWin; anything else throws ClassCastException.
    return (this.getHost() as MainWin).getFragment()
  }

  private fun onUpdateClicked(dialog: DialogInterface?, which: Int) {
    val activity = this.getActivityHost()
    activity.startUpdate()
  }

  private fun openStoreLink(url: String?, dialog: DialogInterface?, which: Int) {
    val host = this.getActivityHost().getMainController()
    host.openUrl(url, false)
  }

  private fun onExternalStorageChecked(
    checkbox: CheckBox,
    dialog: DialogInterface?,
    which: Int
  ) {
    GeneralOptions.toShowExternalStorageAlert = checkbox.isChecked()
  }

  /**
   * Handles the end of the home location search guide: the finished guide is released first, and
   * the time swipe guide follows only if the search was not cancelled, the build is not a test
   * build and the tutorial is not yet complete.
   */
  inner class FirstSwipeListener : EventListener<Guide?> {
    override fun onEvent(event: Guide?) {
      val finishedGuide = event as Guide
      val cancelled: Boolean = finishedGuide.isCancelled
      finishedGuide.release()
      if (cancelled) {
        return
      } else if (BuildFlags.isTest) {
        return
      } else if (GeneralOptions.isTutorialComplete) {
        return
      } else {
        Logger.log("Initial TimeSwipeGuide()")
        val guide = TimeSwipeGuide(this@GuideContext)
        // Marks this time swipe guide as part of the pending tutorial, unlike the one started
        // directly from startFirstGuide.
        guide.pendingTutorial = true
        guide.onFinished.add(this@GuideContext.landscapeButtonListener)
        this@GuideContext.addGuide(guide)
        return
      }
    }
  }

  /**
   * Handles the end of a time swipe guide from either path. Unless it was cancelled, it starts the
   * inspector guide when the inspector tutorial is neither complete nor visible, otherwise the
   * landscape discovery guide if no landscape button tap or landscape selection has been recorded.
   */
  inner class LandscapeButtonListener : EventListener<Guide?> {
    override fun onEvent(event: Guide?) {
      val finishedGuide = event as Guide
      val cancelled: Boolean = finishedGuide.isCancelled
      finishedGuide.release()
      if (cancelled) {
        return
      } else if (!GeneralOptions.isTutorialInspectorComplete && !UiOptions.Hud.inspector.isVisible) {
        if (this@GuideContext.inspectorStarted) {
          ErrorLog.report("Inspector tutorial was already started")
          return
        } else {
          this@GuideContext.inspectorStarted = true
          val guide = InspectorGuide(this@GuideContext)
          guide.onFinished.add(this@GuideContext.inspectorListener)
          this@GuideContext.addGuide(guide)
          return
        }
      } else if (GeneralOptions.wasLandscapeButtonTapped || GeneralOptions.wasAnyLandscapeSelected) {
        return
      } else {
        val guide = LandscapeDiscoveryGuide(this@GuideContext)
        this@GuideContext.addGuide(guide)
        return
      }
    }
  }

  inner class InspectorDismissListener : EventListener<Guide?> {
    override fun onEvent(event: Guide?) {
      // Releases the current guide rather than the event argument, then clears the current guide;
      // a null current guide only logs a warning and ends the chain.
      val controller: Guide? = this@GuideContext.currentGuide()
      if (controller == null) {
        Logger.warn("Inspector tutorial was interrupted")
        return
      } else {
        val cancelled: Boolean = controller.isCancelled
        controller.release()
        this@GuideContext.setCurrentGuide(null)
        if (cancelled) {
          return
        } else if (GeneralOptions.wasLandscapeButtonTapped || GeneralOptions.wasAnyLandscapeSelected) {
          return
        } else {
          val guide = LandscapeDiscoveryGuide(this@GuideContext)
          this@GuideContext.addGuide(guide)
          return
        }
      }
    }
  }

  /**
   * Hands off to the fragment's rate controller and finishes at once. The companion ourInstance
   * tracks the live instance: creating a second while one exists is reported but still goes ahead,
   * and dispose clears it.
   */
  class RateGuide : TimedLaunchController {
    constructor(host: GuideContext) : super(host)
    override fun dispose() {
      super.dispose()
      ourInstance = null
    }

    protected override fun launch() {
      val activity = this.getHost().getFragment()
      activity.getRateController().show()
      this.finish()
    }

    companion object {
      private var ourInstance: RateGuide? = null
    }

    init {
      if (ourInstance != null) {
        ErrorLog.report("ourInstance is not null")
      }
      ourInstance = this
    }
  }

  /**
   * Launching shows the warning dialog and finishes the guide immediately, without waiting for the
   * user's answer.
   */
  private inner class ExternalStorageGuide : TimedLaunchController {
    constructor(host: GuideContext) : super(host)
    override fun launch() {
      this@GuideContext.showExternalStorageWarning()
      this.finish()
    }
  }

  /**
   * Opens the inspector and finishes once the inspector reports that it opened, keeping the same
   * single-instance reporting as RateGuide.
   */
  class InspectorGuide : TimedLaunchController {
    constructor(host: GuideContext) : super(host)

    private val inspectorOpenListener: InspectorOpenListener = this.InspectorOpenListener()

    /**
     * The open listener is removed here so an inspector opening after disposal no longer reaches
     * this guide.
     */
    override fun dispose() {
      getHost().getInspectorController().getOnOpen().remove(this.inspectorOpenListener)
      super.dispose()
      ourInstance = null
    }

    override fun launch() {
      // The work is posted to the host's thread controller and rechecks isDisposed, since the
      // guide may be disposed before the posted block runs; the listener is added before open() so
      // the open event is not missed.
      this.getHost().getThreadController().post {
        if (!isDisposed) {
          val inspector = this.getHost().getInspectorController()
          inspector.getOnOpen().add(this.inspectorOpenListener)
          inspector.open()
        }
      }
    }

    /**
     * Removes itself after the first open event, then posts finish so it runs later rather than
     * inside the event callback, skipping it if the guide was cancelled or disposed meanwhile.
     */
    private inner class InspectorOpenListener : EventListener<EventBase?> {
      override fun onEvent(event: EventBase?) {
        if (isDisposed) {
          return
        } else {
          val inspector = getHost().getInspectorController()
          inspector.getOnOpen().remove(this)
          Threads.getController().post {
            if (!isCancelled && !isDisposed) {
              finish()
            }
          }
          return
        }
      }
    }

    companion object {
      private var ourInstance: InspectorGuide? = null
    }

    init {
      if (ourInstance != null) {
        ErrorLog.report("ourInstance is not null")
      }
      ourInstance = this
    }
  }
}
