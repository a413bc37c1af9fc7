/*
 * Decides whether to prompt the user about missing background location permission and, if so,
 * shows a hint that explains the problem. isGuideNeeded must return true before launch runs,
 * because launch throws when neither a widget landscape nor the wallpaper is in use. launch stores
 * the show time. isGuideNeeded compares later checks against that time to throttle repeats. When
 * the hint is dismissed, the dont-ask-again choice is saved and the guide finishes.
 */
package app.guide;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import i18n.Strings;

import main.LocationHintView;
import main.MainApp;

import rs.lib.mp.event.EventListener;

import yo.lib.mp.model.options.GeneralOptions;

import time.TimeUtil;

public class BackgroundLocationGuide extends TimedLaunchController {
  /**
   * Holds the hint while it is shown. It is cleared on dismiss, or disposed when a cancelled guide
   * finishes.
   */
  private LocationHintView locationHint;


  private EventListener hintDismissListener = new EventListener() {
     @Override
     public void onEvent(Object event) {
         // A ticked "don't ask again" stores toShow as false, so from then on isGuideNeeded
         // returns false at its toShow check. The reference is cleared so doFinish does not
         // dispose a hint that has already been dismissed.
         GeneralOptions.INSTANCE.getBackgroundLocationDisabledGuide().setToShow(!locationHint.dontAskAgain);
        locationHint = null;
        if (isCancelled) return;
        finish();
     }
  };

  public BackgroundLocationGuide(GuideContext guideManager) {
      super(guideManager);
  }

  public static boolean isGuideNeeded(Activity activity) {
      int sdkInt = Build.VERSION.SDK_INT;
      // Below API level 29 the ACCESS_BACKGROUND_LOCATION permission does not exist, so the guide
      // is never needed.
      if (sdkInt < 29) {
          return false;
      }
      boolean backgroundGranted = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
      if (backgroundGranted)  {
          // Once the permission is granted, the stored show time is reset to 0.
          GeneralOptions.INSTANCE.getBackgroundLocationDisabledGuide().setTimestamp(0);
          return false;
      }
      GeneralOptions options = GeneralOptions.INSTANCE;
      if (!options.getBackgroundLocationDisabledGuide().getToShow()) {
          return false;
      }

      long now = TimeUtil.now();
      long lastDateTime = options.getBackgroundLocationDisabledGuide().getTimestamp();
      // Throttle example: if the hint was last shown at t=1,000,000 and now is t=101,000,000, the
      // difference of 100,000,000 is below 172800000, so the guide is skipped.
      if (!TimeUtil.isUndefined(lastDateTime) && now - lastDateTime < 172800000L) {
          return false;
      }

      boolean widgetUsed = MainApp.instance().getLandscapeManager().getSelectedLandscape() != null;
      boolean wallpaperActive = MainApp.instance().isWallpaperActive();
      // && binds tighter than ||, so this reads as: geo location off, or neither a widget nor the
      // wallpaper is in use.
      if (!MainApp.instance().getLocationManager().getLocationInfo().isGeoLocationEnabled() || !widgetUsed && !wallpaperActive) {
          return false;
      }

      return true;
  }

  @Override
  protected void doFinish() {
    super.doFinish();
    // Only a cancelled guide disposes the hint here. A normal finish comes from the dismiss
    // listener, which has already cleared the field.
    if (isCancelled && locationHint != null) {
      locationHint.dispose();
      locationHint = null;
    }
  }
  @Override
  protected void launch() {
    locationHint = new LocationHintView(((GuideContext)host).getActivityHost().getHostActivity(), LocationHintView.REQUEST_BACKGROUND_LOCATION);

    boolean widgetUsed = MainApp.instance().getLandscapeManager().getSelectedLandscape() != null;
    boolean wallpaperActive = MainApp.instance().isWallpaperActive();
    String message;
    // The widget message wins when both a widget and the wallpaper are active.
    if(widgetUsed) {
      message = Strings.get("YoWindow widgets are not able to display your current location.");
    } else if (wallpaperActive) {
      message = Strings.get("YoWindow Wallpaper is not able to display your current location.");
    } else {
        throw new IllegalStateException("no wallpaper or widgets found");
    }

    locationHint.setText(message);
    locationHint.setCancelable(true);
    // once means the listener runs on the first dismiss only.
    locationHint.onDismiss.once(hintDismissListener);
    locationHint.show();
    long now = TimeUtil.now();
    // The timestamp is written after the hint is shown, which starts the throttle window checked
    // in isGuideNeeded.
    GeneralOptions.INSTANCE.getBackgroundLocationDisabledGuide().setTimestamp(now);
  }
}
