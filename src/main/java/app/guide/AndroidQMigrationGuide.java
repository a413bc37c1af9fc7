/*
 * Offers a migration wizard for user-authored landscapes on API level 29 and above, and starts a
 * LandscapeMigration when the wizard returns OK. shouldShowMigrationGuide checks the API level, a
 * persistent show flag, whether landscapes were already moved to storage, a throttle timestamp,
 * read-storage permission, and whether storage path 1 holds any landscapes. launch creates the
 * wizard, subscribes once to its result and stamps the time. The result listener writes the
 * wizard's shouldShowAgain back into the flag and then finishes. onFinish cancels a wizard that is
 * still open when the guide is finished from elsewhere.
 */
package app.guide;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import migration.MigrationWizard;

import java.io.File;

import rs.lib.mp.event.EventListener;

import debug.Checks;

import landscape.LandscapeMigration;

import permission.Permissions;

import screen.LandscapeScreen;

import storage.LandscapeStorage;

import time.TimeUtil;

import wizard.WizardType;

import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

public class AndroidQMigrationGuide extends TimedLaunchController {
    private MigrationWizard migrationWizard;

    /**
     * Registered with once, so it runs at most once per wizard. shouldShowAgain is read before the
     * field is cleared. The field is cleared before finish(), so onFinish does not cancel a wizard
     * that has already delivered its result.
     */
    private EventListener<MigrationWizard.Result> wizardListener = new EventListener<MigrationWizard.Result>() {
        @Override
        public void onEvent(MigrationWizard.Result result) {
            GeneralOptions.INSTANCE.getAuthoredLandscapesAndroidQMigrationGuide().setToShow(migrationWizard.shouldShowAgain());
            migrationWizard = null;
            // If the guide already finished, the result still updates the flag, but no migration
            // starts.
            if (isFinished) return;
            finish();
            if (MigrationWizard.Result.OK == result) {
                startLandscapeMigration();
            }
        }
    };

    public AndroidQMigrationGuide(GuideContext context) {
        super(context);
    }

    public static boolean shouldShowMigrationGuide(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }

        if (!GeneralOptions.INSTANCE.getAuthoredLandscapesAndroidQMigrationGuide().getToShow()) {
            return false;
        }

        if (GeneralSettings.isLandscapeMovedToStorage()) {
            return false;
        }

        long now = TimeUtil.now();
        long migrationGuideShown = GeneralOptions.INSTANCE.getAuthoredLandscapesAndroidQMigrationGuide().getTimestamp();
        if (!TimeUtil.isUndefined(migrationGuideShown) && now - migrationGuideShown < 86400000L) {
            return false;
        }

        if (!Permissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }

        String pathStr = new LandscapeStorage(context).getPath(1);
        // When the folder has no landscapes, the flag is switched off for good, so later checks
        // stop at the flag test above.
        if (LandscapeStorage.listLandscapes(new File(pathStr)).isEmpty()) {
            GeneralOptions.INSTANCE.getAuthoredLandscapesAndroidQMigrationGuide().setToShow(false);
            return false;
        }

        return true;
    }

    private void startLandscapeMigration() {
        new LandscapeMigration().start();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // The field is non-null only while no result has arrived, so only a wizard that is still
        // running is cancelled.
        if (isFinished && migrationWizard != null) {
            migrationWizard.cancel();
            migrationWizard = null;
        }
    }

    @Override
    protected void launch() {
        // launch must not run again while an earlier wizard is still referenced.
        Checks.assertNull(migrationWizard, "Wizard NOT null");
        LandscapeScreen screen = ((GuideContext)context).getActivityHost();
        migrationWizard = new MigrationWizard(screen, screen.getWizardHost());
        migrationWizard.onResult.once(wizardListener);
        migrationWizard.start(WizardType.MIGRATION);
        // Stamped after the wizard starts; shouldShowMigrationGuide then returns false until
        // 86400000 has passed.
        GeneralOptions.INSTANCE.getAuthoredLandscapesAndroidQMigrationGuide().setTimestamp(TimeUtil.now());
    }
}
