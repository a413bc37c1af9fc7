/*
 * Shows a one-off welcome dialog for an egg hunt. It logs an analytics event and marks the welcome
 * as seen in the general options. It then builds an alert dialog from a shared feature layout with
 * a title, message, image and a Start button. The Start button, the image and the back key all
 * only close the dialog. Closing it by any route runs the finish callback, which launch sets so
 * that the guide finishes only after the dialog is gone.
 */
package app.guide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import screen.HostScreen;

import i18n.Strings;

import java.util.HashMap;
import java.util.Map;

import support.Analytics;

import screen.LandscapeScreen;

import androidx.core.content.res.ResourcesCompat;

import yo.app.R;

public class EggHuntGuide extends TimedLaunchController {
    public EggHuntGuide(GuideContext guideContext) {
        super(guideContext);
    }

    /**
     * finishCallback may be null. When it is given, it runs once the dialog is dismissed, whatever
     * closed it.
     */
    public void showWelcomeDialog(Runnable finishCallback) {
        Map<String, String> map = new HashMap();
        map.put("action", "welcome");
        Analytics.logEvent("eggHunt", map);

        LandscapeScreen landscapeScreen = ((GuideContext) host).getActivityHost();
        HostScreen hostScreen = this.getScreen();

        // Mark the welcome dialog as seen
        hostScreen.getMainModel().getOptions().getGeneralOptions().eggHunt.setWelcomeSeen(true);

        // The count is fixed and substituted into {0}, giving "Try to find 15 eggs ...".
        int eggCount = 15;


        String title = Strings.get("Easter egg hunt");
        String message = Strings.format("Try to find {0} eggs we have hidden in YoWindow",
                String.valueOf(eggCount));


        View dialogView = LayoutInflater.from(landscapeScreen.getUiContext())
                .inflate(R.layout.new_feature_dialog_layout, null);

        TextView titleView = dialogView.findViewById(R.id.title);
        titleView.setText(title);
        TextView summaryView = dialogView.findViewById(R.id.summary);
        summaryView.setText(message);

        TextView captionText = dialogView.findViewById(R.id.caption_text);
        // The shared layout's caption has no use here, so it is removed from layout with GONE
        // rather than left blank.
        captionText.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(hostScreen.getActivity());
        builder.setView(dialogView).setCancelable(true);

        Dialog dialog = builder.create();

        Button okButton = dialogView.findViewById(R.id.ok_button);
        String buttonTitle = Strings.get("Start");
        okButton.setText(buttonTitle);
        // Start does nothing beyond dismissing. The real work happens in the dismiss listener.
        okButton.setOnClickListener(v -> onStartClicked(dialog, v));

        ImageView image = dialogView.findViewById(R.id.image);
        Resources resources = landscapeScreen.getResources();
        // A null theme loads the drawable with the resources' default theme.
        image.setImageDrawable(ResourcesCompat.getDrawable( resources, R.drawable.egg_hunt_512, null));
        image.setOnClickListener(v -> onImageClicked(dialog, v));

        // Touches outside the dialog are ignored, but setCancelable(true) still lets the back key
        // cancel, and a cancel also dismisses.
        dialog.setCanceledOnTouchOutside(false);
        // Every way of closing the dialog ends here, so the callback is the single exit point.
        dialog.setOnDismissListener((dialog1) -> onDialogDismissed(finishCallback, dialog1));

        dialog.show();
    }

    private static void onDialogDismissed(Runnable finishCallback, DialogInterface dialog) {
        if (finishCallback != null) finishCallback.run();
    }

    private static void onImageClicked(Dialog dialog, View imageView) {
        dialog.dismiss();
    }

    private static void onStartClicked(Dialog dialog, View buttonView) {
        dialog.dismiss();
    }

    private void dismissAndFinish() {
        finish();
    }

    @Override
    protected void launch() {
        // Passing dismissAndFinish ties the guide's lifetime to the dialog: the guide stays
        // running until the dialog closes.
        showWelcomeDialog(this::dismissAndFinish);
    }
}
