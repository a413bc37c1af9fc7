/*
 * Collects texts, visibility flags and callbacks through setters, then show builds the button
 * column in code each time and wires the dialog's listeners. The unlock and trial buttons both go
 * to the reward service and forward its result to the unlock callback; the purchase button hands
 * off to SalesHelper.openPurchase. Cancelling runs onCancel, and every close, cancel included,
 * runs the onClose callbacks.
 */
package dialogs;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import i18n.Strings;
import reward.RewardedUnlock;
import rs.lib.mp.event.Callback;
import sales.SalesHelper;
import screen.LandscapeScreen;

/**
 * The landscape trial dialog: a title, a message, an image and the buttons the caller makes
 * visible. Unlock and the trial offer go to the reward service, whose result is handed to the
 * unlock callback.
 */
public class MessageDialog {
    /**
     * Immutable code and value pair delivered to the unlock callback.
     */
    public static class UnlockResult {
        private final int code;
        private final Object value;

        public UnlockResult(int code, Object value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public Object getValue() {
            return value;
        }
    }

    private final Activity activity;
    private final String title;
    private final String message;
    private final List<Callback<Object>> onClose = new ArrayList<>();
    private String unlockText = Strings.get("Unlock");
    /**
     * Null hides the trial button.
     */
    private String trialText;
    private String selectText = Strings.get("Select");
    /**
     * Null hides the full-version text.
     */
    private String fullVersionText;
    private boolean trialExpired;
    private boolean purchaseVisible = true;
    private boolean cancelVisible = true;
    private boolean selectVisible;
    /**
     * -1 means no image; show adds an image only for a value above 0.
     */
    private int imageResource = -1;
    /**
     * -1 hides the days line; it shows only when positive and the trial is not expired.
     */
    private int trialDaysCounter = -1;
    private Callback<UnlockResult> onUnlockResult;
    private Runnable onSelectClick;
    private Runnable onCancel;
    private AlertDialog dialog;

    public MessageDialog(LandscapeScreen screen, String title, String message, int buttons) {
        this.activity = screen.requireActivity();
        this.title = title;
        this.message = message;
    }

    public void setTrialExpired(boolean value) { trialExpired = value; }
    public void setUnlockButtonText(String text) { unlockText = text; }
    public void setTrialButtonText(String text) { trialText = text; }
    public void setSelectButtonText(String text) { selectText = text; }
    public void setFullVersionText(String text) { fullVersionText = text; }
    public void setPurchaseButtonVisible(boolean visible) { purchaseVisible = visible; }
    public void setCancelButtonVisible(boolean visible) { cancelVisible = visible; }
    public void setSelectButtonVisible(boolean visible) { selectVisible = visible; }
    public void setImageResource(int resId) { imageResource = resId; }
    public void setTrialDaysCounter(int days) { trialDaysCounter = days; }
    public void setOnUnlockResult(Callback<UnlockResult> callback) { onUnlockResult = callback; }
    public void setOnSelectClick(Runnable runnable) { onSelectClick = runnable; }
    public void setOnCancel(Runnable runnable) { onCancel = runnable; }
    /**
     * Returns the live list, so callers add close callbacks straight into it.
     */
    public List<Callback<Object>> getOnClose() { return onClose; }
    public AlertDialog getDialog() { return dialog; }

    /** Builds the dialog; the setters after it still apply, since the view is filled on show. */
    public void prepare() {
        // Later calls reuse the first dialog, so title and message are fixed when it is first
        // built.
        if (dialog == null) dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
    }

    public void show(Runnable onShown) {
        prepare();
        // A new layout is built on each show, so setter changes made between shows apply on the
        // next one.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (imageResource > 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(imageResource);
            layout.addView(image);
        }
        if (fullVersionText != null) addText(layout, fullVersionText);
        // For example a counter of 3 with trialExpired false adds "Trial days left: 3", the
        // pattern going through the translator first.
        if (trialDaysCounter > 0 && !trialExpired) addText(layout, Strings.format("Trial days left: {0}", String.valueOf(trialDaysCounter)));
        // The unlock button is always added; no setter hides it.
        addButton(layout, unlockText, this::requestUnlock);
        // Shares the unlock path, so trial and unlock results reach one callback.
        if (trialText != null) addButton(layout, trialText, this::requestUnlock);
        if (purchaseVisible) addButton(layout, Strings.get("Get Full Version"), () -> SalesHelper.openPurchase(activity));
        if (selectVisible) addButton(layout, selectText, () -> { if (onSelectClick != null) onSelectClick.run(); });
        // dialog.cancel triggers the cancel listener and then the dismiss listener.
        if (cancelVisible) addButton(layout, Strings.get("Cancel"), () -> dialog.cancel());
        dialog.setView(layout);
        dialog.setOnCancelListener(d -> { if (onCancel != null) onCancel.run(); });
        // Iterates a copy, so a close callback may add or remove callbacks without disturbing the
        // loop.
        dialog.setOnDismissListener(d -> { for (Callback<Object> c : new ArrayList<>(onClose)) c.call(null); });
        dialog.show();
        // Runs right after dialog.show returns.
        onShown.run();
    }

    private void requestUnlock() {
        RewardedUnlock.request(activity, result -> {
            // The callback field is read when the result arrives, so one set after the request
            // still receives it.
            if (onUnlockResult != null) onUnlockResult.call(result);
        });
    }

    private void addText(LinearLayout layout, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        layout.addView(view);
    }

    private void addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }
}
