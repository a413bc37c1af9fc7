/*
 * Offers the user a dialog to add their own photo landscape and, on acceptance, runs a nested
 * LandscapeDiscoveryGuide with gallery buttons. launch sets the next offer count to -1 and shows
 * the dialog. Cancelling the dialog, or the nested guide ending with hasPendingDiscovery, counts
 * as a skip. If "remind me" is checked and no photo landscape was made, a skip grows the offer
 * delta and schedules the next offer. remindMe is shared between the dialog handlers and
 * onSkipped, and finishing happens only when finishRequested is set.
 */
package app.guide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import rs.lib.mp.event.EventListener;

import support.Analytics;

import core.Logger;

import i18n.Strings;

import androidx.core.content.res.ResourcesCompat;

import controller.BaseController;

import yo.activity.MainActivity;
import yo.app.R;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

public class PhotoLandscapeGuide extends TimedLaunchController {
  private boolean remindMe = false;
  private LandscapeDiscoveryGuide landscapeGuide;

  /**
   * Runs when the nested guide finishes. It reads hasPendingDiscovery before dropping the
   * reference; a finish not yet requested leaves this guide running.
   */
  private EventListener landscapeListener = new EventListener<BaseController>() {
    @Override
    public void onEvent(BaseController e) {
      Logger.log("cancelled=" + landscapeGuide.hasPendingDiscovery);
      if (landscapeGuide.hasPendingDiscovery) {
        onSkipped();
      }
      landscapeGuide = null;
      if (!finishRequested) return;
      finish();
    }
  };

  public PhotoLandscapeGuide(GuideContext context) {
    super(context);
  }

  /**
   * Starts the nested guide first and then closes the dialog; the checkbox is not read here.
   */
  private void onDoneClicked(Dialog dialog, View v) {
    openPhotoLandscapeGuide();
    dialog.dismiss();
  }

  private void onImageClicked(CheckBox alertCheckBox, Dialog dialog, View v) {
    remindMe = alertCheckBox.isChecked();
    openPhotoLandscapeGuide();
    dialog.dismiss();
  }

  /**
   * Back or an outside touch lands here and counts as a skip; the dismiss listener also fires
   * afterwards.
   */
  private void onCancelled(CheckBox alertCheckBox, DialogInterface dialog) {
    remindMe = alertCheckBox.isChecked();
    onSkipped();
  }

  private void onDismissed(CheckBox alertCheckBox, DialogInterface dialog) {
    remindMe = alertCheckBox.isChecked();
  }

  private void onSkipped() {
    Logger.log("skipped, remindMe=" + remindMe);
    // Once a photo landscape exists, the method returns before rescheduling or finishing.
    if (GeneralOptions.INSTANCE.getWasPhotoLandscapeMade()) return;
    if (remindMe) {
      long sessionNumber = GeneralSettings.getActivitySessionCount();
      long offerDelta = GeneralOptions.getOfferLaunchDelta("photoLandscape");
      // The new delta is (old + 1) * 2, while the next launch uses the old delta. Example: delta 0
      // gives new delta 2 and next at session + 0; delta 2 gives 6 and next at session + 2.
      GeneralOptions.setOfferLaunchDelta("photoLandscape", (offerDelta + 1) * 2);
      GeneralOptions.setNextOfferLaunchCount("photoLandscape", sessionNumber + offerDelta);
    }
    if (!finishRequested) return;
    finish();
  }

  private void showDialog() {
    MainActivity activity = (MainActivity) getScreen().getFragment().getActivity();
    LayoutInflater inflater = LayoutInflater.from(activity);
    View dialogView = inflater.inflate(R.layout.create_photo_landscape_dialog_layout, null);

    CheckBox alertCheckBox = dialogView.findViewById(R.id.alert_checkbox);
    alertCheckBox.setVisibility(View.VISIBLE);
    // Checked by default, so a skip reschedules unless the user unticks it.
    alertCheckBox.setChecked(true);
    alertCheckBox.setText(Strings.get("Remind Me Later"));

    String summary = Strings.get("Add your photo to YoWindow");

    TextView summaryText = dialogView.findViewById(R.id.summary);
    summaryText.setText(summary);

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getScreen().getDialogContext());
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(true);
    AlertDialog dialog = dialogBuilder.create();

    Button photoLandscapeButton = dialogView.findViewById(R.id.add_button);
    photoLandscapeButton.setText(Strings.get("Add"));
    photoLandscapeButton.setOnClickListener(v -> onDoneClicked(dialog, v));

    ImageView imageView = dialogView.findViewById(R.id.image);
    imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.eiffel_tower_512, null));
    imageView.setOnClickListener(v -> onImageClicked(alertCheckBox, dialog, v));

    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnCancelListener(d -> onCancelled(alertCheckBox, d));
    dialog.setOnDismissListener(d -> onDismissed(alertCheckBox, d));
    dialog.show();
  }

  @Override
  protected void launch() {
    Analytics.logEvent("photo_landscape_guide_launch", null);

    // -1 replaces any scheduled count while the offer is up; onSkipped may set a new one.
    GeneralOptions.setNextOfferLaunchCount("photoLandscape", -1);

    showDialog();
  }

  public void openPhotoLandscapeGuide() {
    Analytics.logEvent("photo_landscape_button_discovery", null);

    // Shares this guide's GuideContext. The reference is stored before start, so landscapeListener
    // can read it even if the nested guide finishes during start.
    LandscapeDiscoveryGuide guide = new LandscapeDiscoveryGuide((GuideContext)context);
    // Nested discovery guide starts without the timed delay and reports back through onFinished.
    guide.launchImmediately = true;
    guide.title = Strings.get("Add your photo to YoWindow");
    guide.showGalleryButtons = true;
    guide.discoveryMode = 2;
    guide.onFinished.add(landscapeListener);
    landscapeGuide = guide;
    guide.start();
  }
}
