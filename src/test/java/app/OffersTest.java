/*
 * Robolectric tests that start the main activity as a returning user, then check which offer guide
 * the launch picks and what answering its dialog stores. Each test changes a few stored options or
 * system properties on top of laterLaunch and calls AppRun.start, which picks the guide at once.
 * It then advances the main looper 5000 ms so the dialog shows, acts on the dialog, idles and
 * checks options. GeneralOptions.INSTANCE and the remote.* properties are shared by all tests, so
 * properties and test license flags are cleared in finally blocks.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.widget.CheckBox;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Instant;

import app.guide.EggHuntGuide;
import app.guide.GuideContext;
import app.guide.PhotoLandscapeGuide;
import app.guide.SaleGuide;
import yo.app.R;
import yo.lib.mp.model.options.EggHuntOptions;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

/** The offers of later launches, each reached from the start through startFirstGuide. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"time"})
public class OffersTest {
    // Marks the tutorial, inspector and swipe-down steps done, a landscape selected and a photo
    // landscape made, and turns the rate request off, so each test switches on only the offer it
    // checks.
    @Before
    public void laterLaunch() {
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-07-01T12:00:00Z").toEpochMilli());
        AppRun.setHome();
        GeneralOptions o = GeneralOptions.INSTANCE;
        o.setTutorialComplete(true);
        o.setTutorialInspectorComplete(true);
        o.setWasAnyLandscapeSelected(true);
        o.setRateRequired(false);
        o.setWasPhotoLandscapeMade(true);
        o.setTutorialSwipeDownComplete(true);
    }

    @Test
    public void easterEggHuntWelcomeOnNotableDate() {
        // Moves the clock to a date on which the start picks the egg hunt guide.
        SystemClock.setCurrentTimeMillis(Instant.parse("2027-03-28T12:00:00Z").toEpochMilli());
        AppRun run = AppRun.start();
        assertTrue(run.guides().currentGuide() instanceof EggHuntGuide);
        // The guide is chosen at start, but its dialog only appears after the 5 s launch delay.
        run.advance(5000);
        Dialog dialog = AppRun.dialog();
        assertEquals("Easter egg hunt", AppRun.text(dialog, R.id.title));
        assertTrue(AppRun.text(dialog, R.id.summary).startsWith("Try to find 15 eggs we have hidden in "));
        // The welcome counts as seen while the dialog is still up, before OK is pressed.
        assertTrue(EggHuntOptions.INSTANCE.isWelcomeSeen());
        dialog.findViewById(R.id.ok_button).performClick();
        run.idle();
        assertFalse(dialog.isShowing());
        assertNull(run.guides().currentGuide());
    }

    @Test
    public void rateGuideAfter25Sessions() {
        GeneralOptions.INSTANCE.setRateRequired(true);
        // Each start counts one session, so 24 stored makes this launch the 25th.
        GeneralSettings.setActivitySessionCount(24);
        AppRun run = AppRun.start();
        run.advance(5000);
        AlertDialog dialog = (AlertDialog) AppRun.dialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertFalse(GeneralOptions.INSTANCE.isRateRequired());
    }

    @Test
    public void photoOfferRemindLaterReschedules() {
        GeneralOptions.INSTANCE.setWasPhotoLandscapeMade(false);
        GeneralSettings.setActivitySessionCount(9);
        // Stored session 9 makes this the 10th launch, and the photo offer uses its own launch
        // delta of 2.
        GeneralOptions.setOfferLaunchDelta("photoLandscape", 2);
        AppRun run = AppRun.start();
        assertTrue(run.guides().currentGuide() instanceof PhotoLandscapeGuide);
        run.advance(5000);
        Dialog dialog = AppRun.dialog();
        assertTrue(AppRun.text(dialog, R.id.summary).startsWith("Add your photo to "));
        // Cancelling takes the remind-later path: the next offer launch becomes 12, this launch 10
        // plus the old delta 2, while the delta itself grows to 6.
        dialog.cancel();
        run.idle();
        assertEquals(6, GeneralOptions.getOfferLaunchDelta("photoLandscape"));
        assertEquals(12, GeneralOptions.getNextOfferLaunchCount("photoLandscape"));
    }

    @Test
    public void saleOfferShowsDiscountAndStaysUnpaid() {
        // Sale mode comes from this system property, and finally clears it so later tests start
        // without a sale.
        System.setProperty("remote.sale_mode", "true");
        try {
            AppRun run = AppRun.start();
            assertTrue(run.guides().currentGuide() instanceof SaleGuide);
            assertEquals(4, GeneralOptions.getOfferLaunchDelta("sale"));
            run.advance(5000);
            Dialog dialog = AppRun.dialog();
            assertEquals("Sale! 50% off", AppRun.text(dialog, R.id.sale));
            // Pressing add does not by itself make the model paid.
            dialog.findViewById(R.id.add_button).performClick();
            assertTrue(yo.lib.mp.model.YoModel.INSTANCE.isFree());
        } finally {
            System.clearProperty("remote.sale_mode");
        }
    }

    @Test
    public void externalStorageWarningKeepsOrClearsShowAgain() {
        // Flags the installed app as living on external storage, the condition for the warning.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        AppRun run = AppRun.start();
        run.advance(5000);
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppRun.dialog();
        CheckBox showAgain = dialog.findViewById(R.id.alert_checkbox);
        assertEquals("Show again", showAgain.getText().toString());
        // Unchecking Show again before the positive button stores that the warning is not shown on
        // later launches.
        showAgain.setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertFalse(GeneralOptions.INSTANCE.getToShowExternalStorageAlert());
    }

    @Test
    public void oceanPromoOpensLandscapeAndIsSeenOnlyWhenShownLongEnough() {
        // With the install version code set to 1045, the start picks the ocean promo.
        GeneralOptions.INSTANCE.setInstallVersionCode(1045);
        AppRun run = AppRun.start();
        run.advance(5000);
        Dialog dialog = AppRun.dialog();
        assertEquals("Ocean - Updated", AppRun.text(dialog, R.id.title));
        // Cancelling right after the dialog appears leaves the promo unseen, so the next start
        // shows it again.
        dialog.cancel();
        run.idle();
        assertFalse(GeneralOptions.wasFeatureSeen("com.yowindow.ocean-update"));
        run = AppRun.start();
        run.advance(5000);
        dialog = AppRun.dialog();
        // Keeping the dialog up another 2500 ms before OK is long enough for the promo to count as
        // seen, and OK switches the main location to the ocean landscape.
        run.advance(2500);
        dialog.findViewById(R.id.ok_button).performClick();
        run.idle();
        assertEquals("com.yowindow.ocean", yo.lib.mp.model.YoModel.INSTANCE.getLocationManager().getMainInfo().getLandscapeId());
        assertTrue(GeneralOptions.wasFeatureSeen("com.yowindow.ocean-update"));
    }

    @Test
    public void saleSchedulingRules() {
        System.setProperty("remote.sale_mode", "true");
        try {
            long now = time.TimeUtil.now();
            // 86400000 ms is one day: a sale ten days ago, with the next sale launch far off at
            // 50, gives no sale guide.
            GeneralOptions.INSTANCE.setLastSaleDate(now - 10 * 86400000L);
            GeneralOptions.setNextOfferLaunchCount("sale", 50);
            assertFalse(AppRun.start().guides().currentGuide() instanceof SaleGuide);
            // Thirty-one days since the last sale brings the sale back although launch 50 is still
            // ahead, and the start stamps the last sale date with now.
            GeneralOptions.INSTANCE.setLastSaleDate(now - 31 * 86400000L);
            AppRun run = AppRun.start();
            assertTrue(GeneralOptions.INSTANCE.getLastSaleDate() >= now);
            run.advance(5000);
            Dialog dialog = AppRun.dialog();
            assertTrue(((android.widget.ImageView) dialog.findViewById(R.id.image)).getDrawable() != null);
            // Cancelling at launch 2 sets the next sale launch to 2 plus the old delta 4 and
            // doubles the delta to 8.
            dialog.cancel();
            run.idle();
            assertEquals(8, GeneralOptions.getOfferLaunchDelta("sale"));
            assertEquals(2 + 4, GeneralOptions.getNextOfferLaunchCount("sale"));
            // With a subscription the sale guide is still chosen at session 11, but it shows no
            // dialog.
            yo.lib.mp.model.YoModel.INSTANCE.getLicenseManager().setSubscriptionForTest(true);
            GeneralSettings.setActivitySessionCount(10);
            run = AppRun.start();
            run.advance(5000);
            assertTrue(run.guides().currentGuide() instanceof SaleGuide);
            assertFalse(AppRun.dialog().isShowing());
        } finally {
            System.clearProperty("remote.sale_mode");
            yo.lib.mp.model.YoModel.INSTANCE.getLicenseManager().setSubscriptionForTest(false);
        }
    }

    @Test
    public void rateWaitsAMinuteAfterInterstitial() {
        GeneralOptions.INSTANCE.setRateRequired(true);
        GeneralSettings.setActivitySessionCount(24);
        // An interstitial shown 30 s ago holds the rate guide back while 61 s ago lets it through,
        // so the wait ends somewhere between.
        yo.lib.mp.model.options.AdsSettings.INSTANCE.setPsiDisplayTimestamp(time.TimeUtil.now() - 30000);
        assertFalse(AppRun.start().guides().currentGuide() instanceof GuideContext.RateGuide);
        yo.lib.mp.model.options.AdsSettings.INSTANCE.setPsiDisplayTimestamp(time.TimeUtil.now() - 61000);
        assertTrue(AppRun.start().guides().currentGuide() instanceof GuideContext.RateGuide);
    }

    @Test
    public void openAndUpdateDialogs() {
        AppRun run = AppRun.start();
        GuideContext guides = run.guides();
        // The positive button of the open dialog starts an activity whose data is the given
        // address.
        guides.showOpenDialog("News", "Read more", "https://example.org/news");
        ((android.app.AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals("https://example.org/news", shadowOf(run.activity()).getNextStartedActivity().getDataString());
        // The update dialog's positive button asks the update manager for an immediate update.
        guides.showUpdateDialog("Update");
        ((android.app.AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals(update.AppUpdateManager.IMMEDIATE, run.screen().getAppUpdateManager().getLastRequestMode());
    }
}
