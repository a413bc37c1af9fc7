package main;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import i18n.Strings;
import rs.lib.mp.event.EventDispatcher;

/** The location hint: a text, "Don't ask again", and OK asking for the location permission. */
public class LocationHintView {
    public static final int REQUEST_BACKGROUND_LOCATION = 2;
    public boolean dontAskAgain;
    public final EventDispatcher<Object> onDismiss = new EventDispatcher<>();
    private final Activity activity;
    private final int requestCode;
    private String text;
    private boolean cancelable;
    private AlertDialog dialog;

    public LocationHintView(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(Strings.get("Don't ask again"));
        checkBox.setOnCheckedChangeListener((b, checked) -> dontAskAgain = checked);
        dialog = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setView(checkBox)
                .setCancelable(cancelable)
                .setPositiveButton(Strings.get("OK"), (d, w) -> ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, requestCode))
                .setNegativeButton(Strings.get("Cancel"), null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (dialog != null) onDismiss.fire(this);
        });
        dialog.show();
    }

    public void dispose() {
        AlertDialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) d.dismiss();
    }
}
