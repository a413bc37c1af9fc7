/*
 * Decides whether to warn the user that alarms cannot ring because notifications are off, and
 * shows that warning as a dialog. shouldShowAlarmGuide checks the API level, whether any alarms
 * exist, the notification state and a stored showing time. launch writes the current time into
 * that same option before showing the dialog, so the check stays false until TimeUtil.now() has
 * moved 86400000 past it. Every way the dialog closes finishes the controller through its dismiss
 * listener. createAlarmDialog is static, so other callers can build the same dialog; with
 * isFullGuide false it has no Skip button.
 */
package app.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import alarm.AlarmProvider;

import i18n.Strings;

import notification.Notifications;

import time.TimeUtil;

import yo.app.R;
import yo.lib.mp.model.options.GeneralOptions;

public class AlarmClockGuide extends TimedLaunchController {
    public AlarmClockGuide(GuideContext context) {
        super(context);
    }

    @TargetApi(29)
    public static AlertDialog.Builder createAlarmDialog(final Activity activity, boolean isFullGuide) {
        String title = Strings.get("Alarm Clock");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        String message = Strings.get("Alarm Clock is not able to ring.") + " " + Strings.get("Please, enable \"Alarm Clock\" notification");

        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(title);
        dialogBuilder.setIcon(R.drawable.ic_alarm_gray600_24dp);
        dialogBuilder.setCancelable(true);
        if (isFullGuide) {
            // The Skip handler does nothing itself; closing is left to AlertDialog's default
            // button behaviour and the owner's dismiss listener.
            dialogBuilder.setNegativeButton(Strings.get("Skip"), (dialog, which) -> onSkipClicked(dialog, which));
        }
        dialogBuilder.setPositiveButton(Strings.format("Open {0}", Strings.getSettingsTitle()), (dialog, which) -> onOpenClicked(activity, dialog, which) );
        return dialogBuilder;
    }

    private static void onSkipClicked(DialogInterface dialog, int which) {

    }

    private static void onOpenClicked(final Activity activity, DialogInterface dialog, int which) {
        // Only opens the notification settings; the AlertDialog button closes the dialog on its
        // own.
        Notifications.openSettings(activity);
    }

    public static boolean shouldShowAlarmGuide(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }

        // With no stored alarms nothing could fail to ring, so no warning is needed.
        if (AlarmProvider.query(context.getContentResolver(), null, null, null).size() == 0) {
            return false;
        }

        boolean isNotificationsEnabled = Notifications.areEnabled(context);
        boolean isAlarmNotificationEnabled = Notifications.isChannelEnabled(context, "alarms");
        if (isNotificationsEnabled && isAlarmNotificationEnabled) {
            // Both switches are on, so the stored showing time is cleared; a later loss of
            // notifications is then not held back by an old showing.
            GeneralOptions.INSTANCE.getAlarmNotificationDisabledGuide().setTimestamp(0);
            return false;
        }

        long now = TimeUtil.now();
        long alarmNotificationDisabledGuideShown = GeneralOptions.INSTANCE.getAlarmNotificationDisabledGuide().getTimestamp();
        // Throttle example: shown at t and checked again at t + 1000 gives 1000 < 86400000, so the
        // result is false.
        if (!TimeUtil.isUndefined(alarmNotificationDisabledGuideShown) && now - alarmNotificationDisabledGuideShown < 86400000L) {
            return false;
        }
        return true;
    }

    private void showDialog() {
        AlertDialog.Builder dialogBuilder = AlarmClockGuide.createAlarmDialog(((GuideContext) context).getActivityHost().getActivity(), true);
        // Skip, Open, back and outside touch all end in dismiss, so each of them finishes the
        // guide.
        dialogBuilder.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        this.finish();
    }

    @Override
    protected void launch() {
        long now = TimeUtil.now();
        // The time is recorded at launch, not on dismissal, so the throttle counts from when the
        // dialog appeared.
        GeneralOptions.INSTANCE.getAlarmNotificationDisabledGuide().setTimestamp(now);

        showDialog();
    }
}
