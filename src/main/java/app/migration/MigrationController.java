/*
 * Queues upgrade steps for data left by older installs onto a CompositeTask. Each step is gated by
 * the install version code and, for most, a GeneralSettings flag that records it has run. Some
 * steps change settings immediately inside addTasks(); others are added as tasks and run only when
 * the bundle runs. The background WorkerTasks write their flag only after their work.
 */
package app.migration;

import android.content.Context;
import android.os.Build;

import access.AccessSettings;
import permission.Permissions;

import core.Logger;
import main.MainApp;

import time.TimeUtil;

import files.FileMigrationTask;

import permission.PermissionType;

import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.WorkerTask;

import core.Threads;

import yo.lib.mp.model.Edition;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

/**
 * Migration after app upgrade
 *
 */
public class MigrationController {
    /**
     * Taken from the app singleton when the controller is built; used by the database cleanup
     * worker.
     */
    private Context context = MainApp.getInstance().getContext();

    public MigrationController() {
    }

    /**
     * Steps are added in this order; ProviderIdMigrationTask is added on every call, the rest only
     * when their conditions hold.
     */
    public void addTasks(CompositeTask bundle) {
        GeneralOptions o = GeneralOptions.INSTANCE;

        if (o.getInstallVersionCode() < 844) {
            // Copies the launch count to the session count only if the session count is still 0
            // (at most this launch, which MainActivity counts before the migrations run).
            if ((GeneralSettings.getActivitySessionCount() <= 1) && (GeneralSettings.getLaunchCount() > 0)) {
                // Example: 12 launches and a session count of 1 become 13.
                GeneralSettings.setActivitySessionCount(GeneralSettings.getLaunchCount() + GeneralSettings.getActivitySessionCount());
            }
        }

        if (YoModel.edition == Edition.UNLIMITED) {
            // Only for the UNLIMITED edition below API level 29; the task itself sets this flag
            // when it finishes.
            if ((Build.VERSION.SDK_INT < 29) && o.getInstallVersionCode() < 694 && !GeneralSettings.getBoolean("unlimited_landscape_references_migrated", false)) {
                bundle.add(new UnlimitedLandscapeReferencesRenameTask());
            }
        }

        if ((o.getInstallVersionCode() < 655) && !GeneralSettings.getBoolean("weather_database_droped", false)) {
            bundle.add(new WorkerTask(Threads.background) {
                @Override
                public void doRun() {
                    // Removes the database file with its -shm and -wal companions; the flag is set
                    // after the deletes.
                    context.getDatabasePath("weather.db").delete();
                    context.getDatabasePath("weather.db-shm").delete();
                    context.getDatabasePath("weather.db-wal").delete();
                    GeneralSettings.setBoolean("weather_database_droped", true);
                }
            });
        }

        if (o.getInstallVersionCode() < 1006 && !GeneralSettings.getBoolean("upgraded_to_2_27_7", false)) {
            // Runs synchronously during addTasks(), resetting the photo landscape flag and its
            // offer launch count to 0.
            o.setWasPhotoLandscapeMade(false);
            GeneralOptions.setNextOfferLaunchCount("photoLandscape", 0);
            GeneralSettings.setBoolean("upgraded_to_2_27_7", true);
        }

        // This check includes 1045 itself. The trial reset runs now, but the flag is set only
        // inside the worker, so the reset repeats on later calls until the worker has run.
        if (o.getInstallVersionCode() <= 1045 && !GeneralSettings.getBoolean("upgraded_to_2_29_16", false)) {
            Logger.logWithTag("MigrationController", "upgraded_to_2_29_16");
            LandscapeInfo bubbleTrial = LandscapeInfoCollection.get("com.yowindow.ocean");
            bubbleTrial.setTrialDaysCounter(7);
            bubbleTrial.setTrialTimestamp(TimeUtil.now());
            bubbleTrial.setRewardedTrial(false);
            bubbleTrial.apply();
            bundle.add(new WorkerTask(Threads.background) {
                @Override
                public void doRun() {
                    YoModel.INSTANCE.getShowcaseRepo().deleteShowcaseRecords();
                    GeneralSettings.setBoolean("upgraded_to_2_29_16", true);
                }
            });
        }

        bundle.add(new ProviderIdMigrationTask());
        if (o.getInstallVersionCode() < 904 && !GeneralSettings.isFixAerisStationPrefixesMigrated()) {
            bundle.add(new AerisStationPrefixMigrationTask());
        }
        // Added only when the file migration reports it is needed for the current storage
        // permission result and access is enabled.
        if (FileMigrationTask.isNeeded(Permissions.instance.check(PermissionType.STORAGE)) && AccessSettings.instance.isEnabled()) {
            bundle.add(new FileMigrationTask());
        }
    }
}
