package migration;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import i18n.Strings;
import rs.lib.mp.event.EventDispatcher;
import screen.LandscapeScreen;
import wizard.WizardType;

/** Asks to move the user's landscapes to the app's storage; "Show again" is kept for later. */
public class MigrationWizard {
    public enum Result { OK, CANCEL }

    public final EventDispatcher<Result> onResult = new EventDispatcher<>();
    private final Activity activity;
    private CheckBox showAgain;
    private AlertDialog dialog;
    private boolean done;

    public MigrationWizard(LandscapeScreen screen, Activity wizardHost) {
        activity = wizardHost;
    }

    public void start(WizardType type) {
        showAgain = new CheckBox(activity);
        showAgain.setText(Strings.get("Show again"));
        showAgain.setChecked(true);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(Strings.get("Move your landscapes"))
                .setMessage(Strings.get("Android requires landscapes to be kept in the app's own storage. Move them now?"))
                .setView(showAgain)
                .setPositiveButton(Strings.get("OK"), (d, w) -> end(Result.OK))
                .setNegativeButton(Strings.get("Cancel"), (d, w) -> end(Result.CANCEL))
                .setOnCancelListener(d -> end(Result.CANCEL))
                .create();
        dialog.show();
    }

    private void end(Result result) {
        if (done) return;
        done = true;
        onResult.fire(result);
    }

    public boolean shouldShowAgain() {
        return showAgain.isChecked();
    }

    public void cancel() {
        done = true;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
