/*
 * Tests the guides a launch picks from system and stored conditions, after base has marked earlier
 * tutorials and offers done and granted the listed permissions. launch starts a run into the
 * static fields R and g, checks the chosen guide's exact class and advances 5 s so its dialog or
 * tooltip is up. The dialog, click and tooltip helpers rely on those fields. Gate tests call each
 * guide's static check directly and change one condition at a time, and clear resets the remote
 * properties and unlock flag after every test.
 */
package app;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static app.guide.AlarmClockGuide.shouldShowAlarmGuide;
import static app.guide.AndroidQMigrationGuide.shouldShowMigrationGuide;
import static app.guide.BackgroundLocationGuide.isGuideNeeded;
import static app.guide.FlexibleAppUpdateGuide.isUpdateNeeded;

import android.Manifest;
import android.app.*;
import android.content.ContentValues;
import android.provider.Settings;
import android.view.*;
import android.widget.CheckBox;
import java.io.File;
import controller.BaseController;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import alarm.AlarmProvider;
import app.guide.*;
import display.Overlay;
import rs.lib.mp.event.Event;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import stage.Scene;
import storage.LandscapeStorage;
import time.TimeUtil;
import widget.WeatherTooltip;
import yo.lib.mp.model.*;
import yo.lib.mp.model.options.*;
import yo.lib.mp.model.options.GeneralOptions.GuideState;
@RunWith(RobolectricTestRunner.class)
public class SystemGuidesTest {
  static final GeneralOptions O = GeneralOptions.INSTANCE;
  static final long H = 3600_000L;
  @After public void clear() throws Exception {
    unlockForPeople(false);
    System.clearProperty("remote.release_version_code"); System.clearProperty("remote.can_unlock_for_ru");
  }
  /**
   * Besides the tutorial flags it sets the install version code to 1100, marks the ocean promo
   * seen and turns HaveFun off, so none of those takes the launch before the guide under test.
   */
  static void base(String... granted) {
    AppRun.setHome();
    O.setTutorialComplete(true); O.setTutorialInspectorComplete(true); O.setTutorialSwipeDownComplete(true);
    O.setWasAnyLandscapeSelected(true); O.setRateRequired(false); O.setWasPhotoLandscapeMade(true);
    O.setInstallVersionCode(1100); GeneralOptions.HaveFun.INSTANCE.setEnabled(false);
    GeneralOptions.markFeatureSeen("com.yowindow.ocean-update");
    grant(granted);
  }
  static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, READ = Manifest.permission.READ_EXTERNAL_STORAGE;
  static AppRun R;
  static BaseController g;
  static void launch(Class<?> guide) {
    R = AppRun.start(); g = R.guides().currentGuide();
    assertEquals(guide, g.getClass());
    R.advance(5000);
  }
  static String msg() { return AppRun.text(AppRun.dialog(), android.R.id.message); }
  static void ago(GuideState s, long h) { s.setTimestamp(TimeUtil.now() - h * H); }
  /**
   * True when the guide stamped its state within the last hour, that is, when showing it set the
   * timestamp.
   */
  static boolean recent(GuideState s) { return TimeUtil.now() - s.getTimestamp() < H; }
  static Application app() { return RuntimeEnvironment.getApplication(); }
  static void grant(String... p) { shadowOf(app()).grantPermissions(p); }
  static void geo(boolean on) { YoModel.INSTANCE.getLocationManager().setGeoLocationEnabled(on); }
  static boolean seen() { return GeneralOptions.wasFeatureSeen("reportWeatherButton"); }
  /**
   * With base(FINE) and nothing else pending, the weather button guide is what a launch falls
   * through to.
   */
  static void nextIsWeather() { assertEquals(WeatherButtonGuide.class, AppRun.start().guides().currentGuide().getClass()); }
  static void notify(boolean on) { shadowOf(nm()).setNotificationsEnabled(on); }
  static NotificationManager nm() { return app().getSystemService(NotificationManager.class); }
  static void addAlarm() {
    ContentValues alarm = new ContentValues();
    alarm.put("hour", 7);
    // The provider must be registered under its authority before the insert resolves to it.
    Robolectric.setupContentProvider(AlarmProvider.class, "yo.app.alarms");
    app().getContentResolver().insert(AlarmProvider.CONTENT_URI, alarm);
  }
  /**
   * Handles both the platform and the AppCompat AlertDialog, then idles so click handlers run.
   */
  static void click(Dialog d, int which) {
    (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
    R.idle();
  }
  static File oldLandscape() throws Exception {
    // An empty file in the storage path for index 1, where the migration looks for old landscapes.
    File f = new File(new LandscapeStorage(app()).getPath(1), "mine.yla");
    f.getParentFile().mkdirs(); assertTrue(f.createNewFile());
    return f;
  }
  static void unlockForPeople(boolean v) {
    YoModel.INSTANCE.getLicenseManager().setUnlockedForPeopleForTest(v);
  }
  static CheckBox checkBox(Dialog d) { return (CheckBox) find(d.getWindow().getDecorView(), CheckBox.class); }
  static View find(View v, Class<?> c) {
    // Depth-first: v itself if it matches, otherwise the first match among its children, or null.
    for (int i = 0; !c.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View r = find(((ViewGroup) v).getChildAt(i), c);
      if (r != null) return r;
    }
    return c.isInstance(v) ? v : null;
  }
  static WeatherTooltip tooltip(DisplayObject d) {
    // A matching descendant is returned before d itself is checked.
    if (d instanceof Container) for (DisplayObject c : ((Container) d).getChildren()) if (tooltip(c) != null) return tooltip(c);
    return d instanceof WeatherTooltip ? (WeatherTooltip) d : null;
  }
  static WeatherTooltip tooltip() { return tooltip(g.getHost().getStage().getRoot()); }
  static void widgetAndGeo() {
    // A widget landscape plus geolocation, since geolocation alone does not make the background
    // location guide needed.
    Prefs.get().edit().putString("widget.landscapeId", "village").apply(); geo(true);
  }
  /**
   * Fine location without background location, plus a widget, picks the background location guide;
   * checking the box and pressing negative stores it, and the guide finishes rather than cancels.
   */
  @Test public void backgroundLocationHintStoresDontAskAgain() {
    base(FINE); widgetAndGeo(); launch(BackgroundLocationGuide.class);
    Dialog d = AppRun.dialog();
    assertTrue(msg().endsWith(" widgets are not able to display your current location."));
    assertTrue(recent(O.getBackgroundLocationDisabledGuide()));
    checkBox(d).setChecked(true);
    click(d, BUTTON_NEGATIVE);
    assertFalse(O.getBackgroundLocationDisabledGuide().getToShow());
    assertTrue(g.isFinished && !g.isCancelled);
  }

  @Test public void backgroundLocationCancelDisposesHint() {
    base(FINE); widgetAndGeo(); launch(BackgroundLocationGuide.class);
    Dialog d = AppRun.dialog();
    // Cancelling from code dismisses the dialog but keeps the guide eligible.
    g.cancel();
    assertFalse(d.isShowing());
    assertTrue(O.getBackgroundLocationDisabledGuide().getToShow());
  }

  @Test public void alarmOpenGoesToNotificationSettings() {
    // An alarm with notifications off picks the alarm guide, and its positive button opens the
    // app's notification settings.
    base(FINE); addAlarm(); notify(false); launch(AlarmClockGuide.class);
    assertTrue(msg().startsWith("Alarm Clock is not able to ring."));
    assertTrue(recent(O.getAlarmNotificationDisabledGuide()));
    click(AppRun.dialog(), BUTTON_POSITIVE);
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(R.activity()).getNextStartedActivity().getAction());
    assertTrue(g.isFinished);
  }

  @Test public void alarmSkipWhenChannelOff() {
    base(FINE); addAlarm();
    // Notifications stay on here, but an alarms channel with importance none also picks the guide;
    // the negative button opens nothing.
    nm().createNotificationChannel(new NotificationChannel("alarms", "Alarms", NotificationManager.IMPORTANCE_NONE));
    launch(AlarmClockGuide.class);
    click(AppRun.dialog(), BUTTON_NEGATIVE);
    assertNull(shadowOf(R.activity()).getNextStartedActivity());
    assertTrue(g.isFinished);
  }

  @Test public void temperatureNotificationOfferedOnce() {
    base(FINE); notify(false); launch(TemperatureNotificationGuide.class);
    // Showing once stores -1 as the next offer launch, and the next start goes on to the weather
    // guide.
    assertEquals(-1L, GeneralOptions.getNextOfferLaunchCount("temperatureNotificationMissing"));
    click(AppRun.dialog(), BUTTON_NEGATIVE);
    assertTrue(g.isFinished);
    nextIsWeather();
  }

  @Test public void permissionGuideRequestsLocation() {
    // No location permission at all picks the permission guide; its positive button requests
    // permissions with the guide's request code.
    base(); launch(PermissionGuide.class);
    click(AppRun.dialog(), BUTTON_POSITIVE);
    assertEquals(PermissionGuide.REQUEST_CODE, shadowOf(R.activity()).getLastRequestedPermission().requestCode);
    assertTrue(g.isFinished);
    grant(FINE);
    nextIsWeather();
  }

  @Test public void unlockForPeopleShownUnlessRegionAllows() throws Exception {
    base(FINE); unlockForPeople(true); launch(UnlockForPeopleGuide.class);
    assertTrue(msg().contains("no longer available"));
    click(AppRun.dialog(), BUTTON_POSITIVE);
    assertTrue(g.isFinished);
    // With this remote property set, the next start skips the unlock guide.
    System.setProperty("remote.can_unlock_for_ru", "true");
    nextIsWeather();
  }

  @Test public void openLandscapeSeenOnce() {
    // Install version code 1050 picks the open landscape guide, and showing it is enough to mark
    // it seen.
    base(FINE); O.setInstallVersionCode(1050); launch(OpenLandscapeGuide.class);
    assertTrue(O.getWasOpenAnyLandscapeSeen());
    nextIsWeather();
  }

  @Test public void migrationWizardOkMovesLandscapes() throws Exception {
    base(FINE, READ);
    File old = oldLandscape();
    launch(AndroidQMigrationGuide.class);
    Dialog d = AppRun.dialog();
    // With the checkbox unchecked, OK still stops the guide from showing again, sets the moved
    // flag and moves the file from the index 1 path to the index 2 path.
    checkBox(d).setChecked(false);
    click(d, BUTTON_POSITIVE);
    assertTrue(g.isFinished);
    assertFalse(O.getAuthoredLandscapesAndroidQMigrationGuide().getToShow());
    assertTrue(GeneralSettings.isLandscapeMovedToStorage());
    assertFalse(old.exists());
    assertTrue(new File(new LandscapeStorage(app()).getPath(2), "mine.yla").exists());
  }

  @Test public void flexibleUpdateRecordsOfferEvenOnError() {
    // A remote release code of 1200 makes this guide request a flexible update and record 1200 as
    // the last offered code, after which isUpdateNeeded is false.
    System.setProperty("remote.release_version_code", "1200");
    base(FINE); launch(FlexibleAppUpdateGuide.class);
    assertEquals(update.AppUpdateManager.FLEXIBLE, R.screen().getAppUpdateManager().getLastRequestMode());
    assertEquals(1200L, O.getAppUpdate().getLastOfferVersionCode());
    assertFalse(isUpdateNeeded());
  }

  @Test public void weatherTooltipOnSceneRemovedOnFinish() {
    base(FINE); launch(WeatherButtonGuide.class);
    Scene scene = g.getHost().getScene();
    WeatherTooltip t = tooltip();
    assertEquals("Fix Weather", t.getText());
    // The tooltip targets the whole scene height from its top, and the overlay stays locked while
    // it shows.
    assertEquals(0f, t.getTargetRect().getY(), 0f);
    assertEquals(scene.getHeight(), t.getTargetRect().getHeight(), 0f);
    assertTrue(((Overlay) scene.getParent()).isLocked());
    t.close(); R.idle();
    assertTrue(seen());
    g.finish(); R.idle();
    assertNull(tooltip());
    assertFalse(((Overlay) scene.getParent()).isLocked());
  }

  @Test public void weatherStateOneSeenOnlyAfterStageAction() {
    base(FINE); launch(WeatherButtonGuide.class);
    WeatherTooltip t = tooltip();
    // A close with no stage action before it does not mark the feature seen; after one action
    // event the same close does.
    t.onClose.fire(new Event("close", t)); R.idle();
    assertFalse(seen());
    g.getHost().getStage().getInput().getOnAction().fire(new Event("action", null));
    t.onClose.fire(new Event("close", t)); R.idle();
    assertTrue(seen());
  }

  @Test public void weatherSeenFeatureFinishesWithoutTooltip() {
    base(FINE);
    R = AppRun.start(); g = R.guides().currentGuide();
    // Marking the feature seen before the 5 s delay ends makes the guide finish without showing a
    // tooltip.
    GeneralOptions.markFeatureSeen("reportWeatherButton");
    R.advance(5000);
    assertTrue(g.isFinished);
    assertNull(tooltip());
  }

  @Test public void backgroundLocationGate() {
    base(FINE);
    Activity a = AppRun.start().activity();
    GuideState s = O.getBackgroundLocationDisabledGuide();
    geo(true); assertFalse(isGuideNeeded(a));
    widgetAndGeo(); assertTrue(isGuideNeeded(a));
    // The hint waits between 47 and 49 hours after its last showing: 47 hours ago still blocks it,
    // while 49 hours ago lets it through.
    ago(s, 47); assertFalse(isGuideNeeded(a));
    ago(s, 49); assertTrue(isGuideNeeded(a));
    geo(false); assertFalse(isGuideNeeded(a));
    geo(true);
    s.setToShow(false); assertFalse(isGuideNeeded(a));
    s.setToShow(true);
    // Granting background location both ends the need and resets the timestamp to 0.
    grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION); assertFalse(isGuideNeeded(a));
    assertEquals(0L, s.getTimestamp());
  }

  @Test public void alarmGate() {
    base(FINE);
    Activity a = AppRun.start().activity();
    GuideState s = O.getAlarmNotificationDisabledGuide();
    notify(false); assertFalse(shouldShowAlarmGuide(a));
    addAlarm(); assertTrue(shouldShowAlarmGuide(a));
    // Here the wait lies between 23 and 25 hours.
    ago(s, 23); assertFalse(shouldShowAlarmGuide(a));
    ago(s, 25); assertTrue(shouldShowAlarmGuide(a));
    // Turning notifications on ends the need and resets the timestamp to 0.
    notify(true); assertFalse(shouldShowAlarmGuide(a));
    assertEquals(0L, s.getTimestamp());
  }

  @Test public void migrationGate() throws Exception {
    base(FINE);
    Activity a = AppRun.start().activity();
    GuideState s = O.getAuthoredLandscapesAndroidQMigrationGuide();
    // The old file alone is not enough; read storage permission is needed too.
    oldLandscape(); assertFalse(shouldShowMigrationGuide(a));
    grant(READ); assertTrue(shouldShowMigrationGuide(a));
    ago(s, 23); assertFalse(shouldShowMigrationGuide(a));
    ago(s, 25); assertTrue(shouldShowMigrationGuide(a));
    GeneralSettings.setLandscapeMovedToStorage(true); assertFalse(shouldShowMigrationGuide(a));
    GeneralSettings.setLandscapeMovedToStorage(false);
    // Once the old file is gone the check also clears toShow, so recreating the file keeps the
    // guide off.
    new File(new LandscapeStorage(a).getPath(1), "mine.yla").delete(); assertFalse(shouldShowMigrationGuide(a));
    assertFalse(s.getToShow());
    oldLandscape(); assertFalse(shouldShowMigrationGuide(a));
  }

  @Test public void updateGate() {
    base(FINE);
    AppRun.start(); assertFalse(isUpdateNeeded());
    System.setProperty("remote.release_version_code", "1200"); assertTrue(isUpdateNeeded());
    // Offering 1200 silences 1200, but a remote code of 1300 makes the update needed again.
    O.getAppUpdate().setLastOfferVersionCode(1200); assertFalse(isUpdateNeeded());
    System.setProperty("remote.release_version_code", "1300"); assertTrue(isUpdateNeeded());
  }
}
