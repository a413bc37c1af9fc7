/*
 * Drives MigrationController and the migration tasks under Robolectric, against real preferences
 * and model singletons. Each gate test sets an install version code, lets the controller add its
 * tasks to a recording CompositeTask, runs that task to the end by pumping the main looper, and
 * then checks which task kinds were queued and which flags and model values changed. Flags written
 * by one run stay in Prefs, so a later migrate() in the same test sees them unless clear() wipes
 * the store first. The task-level tests instead run one task directly and check its input/output
 * cases.
 */
package app.migration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import access.AccessSettings;
import app.AppRun;
import app.guide.InitialLocationSearchGuide;
import files.FileMigrationTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.WorkerTask;
import yo.lib.mp.model.Edition;
import yo.lib.mp.model.Prefs;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.geo.GeoLocationInfo;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.weather.WeatherManager;

@RunWith(RobolectricTestRunner.class)
public class MigrationControllerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A shared singleton, so the install version code and the photo-landscape flag set through it
     * carry over between migrate() calls in one test.
     */
    private final GeneralOptions o = GeneralOptions.INSTANCE;
    private final GeoLocationInfo geo = YoModel.INSTANCE.getLocationManager().getGeoLocationInfo();

    /**
     * CompositeTask that also keeps its own list of every child the controller adds, so tests can
     * inspect what was queued after the run.
     */
    private static class Bundle extends CompositeTask {
        final List<Task> queued = new ArrayList<>();

        @Override
        public void add(Task child) {
            // Recording before delegating keeps queued in the controller's add order, which the
            // tests rely on when they read get(0).
            queued.add(child);
            super.add(child);
        }

        /**
         * Uses isInstance, so subclasses match; count(WorkerTask.class) counts any queued task
         * that extends WorkerTask.
         */
        long count(Class<?> kind) {
            return queued.stream().filter(kind::isInstance).count();
        }
    }

    /**
     * Each call builds a fresh Bundle but does not reset Prefs, so flags set by an earlier call in
     * the same test can stop tasks from being queued again.
     */
    private Bundle migrate(int installVersionCode) {
        o.setInstallVersionCode(installVersionCode);
        Bundle b = new Bundle();
        new MigrationController().addTasks(b);
        run(b);
        return b;
    }

    /**
     * Returns this so a test can chain clear().migrate(...) or clear().o.
     */
    private MigrationControllerTest clear() {
        // commit() writes synchronously, so the next migrate() already reads an empty store.
        Prefs.get().edit().clear().commit();
        return this;
    }

    /**
     * Asserts both finished and success, so a failing child task fails the calling test here.
     */
    private static void run(Task task) {
        task.start();
        // Polls at most 300 times with 10 ms sleeps, about 3 s, idling the main looper each time
        // so callbacks posted to it run; the asserts then fail on a timeout.
        for (int i = 0; i < 300 && !task.isFinished; i++) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        assertTrue(task.isFinished);
        assertTrue(task.isSuccess);
    }

    private static boolean flag(String key) {
        // A missing key reads as false, so an unset flag and one stored as false look the same.
        return GeneralSettings.getBoolean(key, false);
    }

    private File db(String name) throws Exception {
        File f = ctx.getDatabasePath(name);
        f.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also checks that the
        // database folder starts without it.
        assertTrue(f.createNewFile());
        return f;
    }

    /**
     * Full start on an install at version 640 with 30 launches: the test expects the database
     * files deleted, the session count copied, the trial and provider-id migrations done, and then
     * the first guide shown.
     */
    @Test
    public void oldInstallIsUpgradedOnStartThenFirstGuideRuns() throws Exception {
        o.setInstallVersionCode(640);
        GeneralSettings.setLaunchCount(30);
        File[] dbs = {db("weather.db"), db("weather.db-shm"), db("weather.db-wal")};
        geo.setProviderId("current", "PWS:KNYC1");
        o.setWasPhotoLandscapeMade(true);
        long before = System.currentTimeMillis();
        AppRun run = AppRun.start();
        // 31 is one more than the 30 launches set above.
        assertEquals(31, GeneralSettings.getActivitySessionCount());
        for (File f : dbs) assertFalse(f.getName(), f.exists());
        assertTrue(flag("weather_database_droped"));
        assertFalse(o.getWasPhotoLandscapeMade());
        assertTrue(flag("upgraded_to_2_27_7"));
        LandscapeInfo ocean = LandscapeInfoCollection.get("com.yowindow.ocean");
        // The ocean landscape's trial counter starts at 7 days, with a timestamp no earlier than
        // just before the start.
        assertEquals(7, ocean.getTrialDaysCounter());
        assertTrue(ocean.getTrialTimestamp() >= before);
        assertFalse(new File(ctx.getFilesDir(), "showcase.json").exists());
        assertTrue(flag("upgraded_to_2_29_16"));
        // The geo id "PWS:KNYC1" ends up in WeatherManager as "pws_KNYC1", so the provider-id move
        // and the station-prefix fix have both run on it, and the geo copy is cleared.
        assertEquals("pws_KNYC1", WeatherManager.getProviderId("current"));
        assertNull(geo.getProviderId("current"));
        assertTrue(GeneralSettings.isFixAerisStationPrefixesMigrated());
        assertTrue(run.guides().currentGuide() instanceof InitialLocationSearchGuide);
    }

    /**
     * Walks the version boundaries: one worker task is queued below 655, another below 1046, the
     * station-prefix task only below 904, and the photo flag is reset only below 1006.
     */
    @Test
    public void versionGatesQueueOnlyWhatTheInstallNeeds() {
        Bundle b = migrate(1100);
        assertEquals(1, b.queued.size());
        assertTrue(b.queued.get(0) instanceof ProviderIdMigrationTask);
        // -1 shows the trial setup did not run at version 1100.
        assertEquals(-1, LandscapeInfoCollection.get("com.yowindow.ocean").getTrialDaysCounter());

        // 654 gets both worker tasks, 655 and 1045 get one, and 1046 gets none; clear() before
        // each keeps flags from the previous run from hiding a task.
        assertEquals(2, migrate(654).count(WorkerTask.class));
        assertEquals(1, clear().migrate(655).count(WorkerTask.class));
        assertEquals(1, clear().migrate(1045).count(WorkerTask.class));
        assertEquals(0, clear().migrate(1046).count(WorkerTask.class));
        assertEquals(0, migrate(904).count(AerisStationPrefixMigrationTask.class));
        assertEquals(1, migrate(903).count(AerisStationPrefixMigrationTask.class));

        // clear() returns the test, so .o reaches the same singleton after the store is wiped.
        clear().o.setWasPhotoLandscapeMade(true);
        migrate(1006);
        assertTrue(o.getWasPhotoLandscapeMade());
        migrate(1005);
        assertFalse(o.getWasPhotoLandscapeMade());
    }

    /**
     * Launch count 12: install 844 leaves the session count at 0, 843 copies 12, and a later 843
     * run with 40 launches keeps 12, because the count is copied only while it is still zero.
     */
    @Test
    public void sessionCountIsCopiedOnlyBelow844AndOnlyWhileZero() {
        GeneralSettings.setLaunchCount(12);
        migrate(844);
        assertEquals(0, GeneralSettings.getActivitySessionCount());
        migrate(843);
        assertEquals(12, GeneralSettings.getActivitySessionCount());
        GeneralSettings.setLaunchCount(40);
        migrate(843);
        assertEquals(12, GeneralSettings.getActivitySessionCount());
    }

    @Test
    public void setFlagsStopASecondRun() {
        // edition is a static field, so the finally block puts back REGULAR; otherwise it would
        // carry into other tests.
        YoModel.edition = Edition.UNLIMITED;
        try {
            Bundle first = migrate(600);
            assertEquals(0, first.count(UnlimitedLandscapeReferencesRenameTask.class));
            // Version 600 in the UNLIMITED edition queues four tasks, none of them the rename
            // task.
            assertEquals(4, first.queued.size());
            o.setWasPhotoLandscapeMade(true);
            LandscapeInfo ocean = LandscapeInfoCollection.get("com.yowindow.ocean");
            ocean.setTrialDaysCounter(0);
            ocean.apply();

            // Without clear(), the flags from the first run leave only the provider-id task; the
            // photo flag and the trial counter of 0 set in between survive.
            Bundle second = migrate(600);
            assertEquals(1, second.queued.size());
            assertTrue(second.queued.get(0) instanceof ProviderIdMigrationTask);
            assertTrue(o.getWasPhotoLandscapeMade());
            assertEquals(0, LandscapeInfoCollection.get("com.yowindow.ocean").getTrialDaysCounter());
        } finally {
            YoModel.edition = Edition.REGULAR;
        }
    }

    /**
     * The file migration is queued only when the storage read permission is granted,
     * AccessSettings is enabled and the files_migrated flag is unset; the last call shows that the
     * flag set by the run blocks a repeat.
     */
    @Test
    public void fileMigrationNeedsStoragePermissionAccessAndNoFlag() {
        assertEquals(0, migrate(1100).count(FileMigrationTask.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AccessSettings.instance.setEnabled(false);
        assertEquals(0, migrate(1100).count(FileMigrationTask.class));
        AccessSettings.instance.setEnabled(true);
        assertEquals(1, migrate(1100).count(FileMigrationTask.class));
        assertTrue(flag("files_migrated"));
        assertEquals(0, migrate(1100).count(FileMigrationTask.class));
    }

    @Test
    public void unlimitedRenameRewritesLocalLocationsAndGeoLandscape() {
        // Each pair is {stored landscape id, expected id}, and null means "expected unchanged";
        // only the plain /sd path under YoWindow is renamed, while the content URI, the landscape
        // id and null stay as they are.
        String[][] cases = {{"/sd/YoWindow/a.yla", "/sd/YoWindowWeather/a.yla"}, {"content://x/YoWindow/b", null},
                {"com.yowindow.ocean", null}, {null, null}};
        // Location ids are the case index "0" to "3", so each result can be read back by index.
        for (int i = 0; i < cases.length; i++) LocationInfoCollection.put(new LocationInfo("" + i, "L", "UTC", 0, 0, cases[i][0]));
        geo.setLandscape("/sd/YoWindow/g.yla");
        run(new UnlimitedLandscapeReferencesRenameTask());

        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][1] != null ? cases[i][1] : cases[i][0], LocationInfoCollection.get("" + i).getLandscapeId());
        }
        assertEquals("/sd/YoWindowWeather/g.yla", geo.getLandscape());
        assertTrue(flag("unlimited_landscape_references_migrated"));
    }

    @Test
    public void aerisTaskNormalisesOnlyPersonalStationPrefixes() {
        // Each pair is {stored id, expected id}: a "pws" prefix in any case followed by ':' or '_'
        // becomes lowercase "pws_", and ids without that separator, such as "KJFK" and "pwsX1",
        // are left unchanged.
        String[][] cases = {{"PWS_KNYC1", "pws_KNYC1"}, {"pws:KNYC1", "pws_KNYC1"}, {"Pws:ab", "pws_ab"},
                {"pws_KNYC1", "pws_KNYC1"}, {"KJFK", "KJFK"}, {"pwsX1", "pwsX1"}};
        for (String[] c : cases) {
            WeatherManager.setProviderId("current", c[0]);
            // Run directly rather than through the controller, so the migrated flag set by an
            // earlier case does not stop a later one.
            run(new AerisStationPrefixMigrationTask());
            // The input id is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], WeatherManager.getProviderId("current"));
        }
        assertTrue(GeneralSettings.isFixAerisStationPrefixesMigrated());
    }

    @Test
    public void providerIdsMoveFromGeoIntoWeatherManager() {
        geo.setProviderId("current", "foreca");
        run(new ProviderIdMigrationTask());
        // The second run moves the newly set forecast id but keeps "foreca", which the first run
        // already moved into WeatherManager.
        geo.setProviderId("forecast", "yrno");
        run(new ProviderIdMigrationTask());
        assertEquals("foreca", WeatherManager.getProviderId("current"));
        assertEquals("yrno", WeatherManager.getProviderId("forecast"));
        assertNull(geo.getProviderId("current"));
        assertNull(geo.getProviderId("forecast"));
    }
}
