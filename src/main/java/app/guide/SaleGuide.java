/*
 * Shows a discount purchase dialog or, for subscription-powered licences, hands off to
 * SalesHelper.handleSubscription. The dialog's text and image come from the remote-config discount
 * and the current language. The button and the image open the purchase flow, while cancelling
 * counts as a skip that can reschedule the offer by doubling its delta. onDialogOpened is called
 * on the LandscapeScreen before show, and its dismiss handler calls onDialogClosed. Within this
 * class, only onSkipped calls finish.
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
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import core.Logger;

import i18n.Strings;

import sales.SalesHelper;

import screen.LandscapeScreen;

import util.Languages;

import yo.app.R;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

public class SaleGuide extends TimedLaunchController {
  private boolean remindMeLater = false;

  public SaleGuide(GuideContext context) {
    super(context);
  }

  private void onGetFullVersionClicked(Dialog dialog, View v) {
    openPurchase();
    dialog.dismiss();
  }

  /**
   * The image works like the button, but also stores the checkbox state.
   */
  private void onImageClicked(CheckBox alertCheckBox, Dialog dialog, View v) {
    remindMeLater = alertCheckBox.isChecked();
    openPurchase();
    dialog.dismiss();
  }

  private void onCancelled(CheckBox alertCheckBox, DialogInterface dialog) {
    remindMeLater = alertCheckBox.isChecked();
    onSkipped();
  }

  /**
   * Runs on every close, including purchase and cancel, so onDialogOpened is always matched.
   */
  private void onDismissed(CheckBox alertCheckBox, LandscapeScreen activity, DialogInterface dialog) {
    remindMeLater = alertCheckBox.isChecked();
    activity.onDialogClosed();
  }

  private void onSkipped() {
    Logger.log("skipped, remindMe=" + remindMeLater);
    if (remindMeLater) {
      long sessionNumber = GeneralSettings.getActivitySessionCount();

      long offerDelta = GeneralOptions.getOfferLaunchDelta("sale");
      // The delta doubles, and the next launch uses the old delta. Example: delta 3 gives new
      // delta 6 and next at session + 3. A delta of 0 stays 0, so the next offer is due at the
      // current session.
      GeneralOptions.setOfferLaunchDelta("sale", offerDelta * 2);
      GeneralOptions.setNextOfferLaunchCount("sale", sessionNumber + offerDelta);
    }
    finish();
  }

  private void openPurchase() {
    SalesHelper.openPurchase(((GuideContext) context).getActivityHost().getActivity());
  }

  private boolean firstOffer;

  private void showSaleDialog() {
    // Read before being overwritten with -1 on the next line.
    firstOffer = GeneralOptions.getNextOfferLaunchCount("sale") == 0;
    GeneralOptions.setNextOfferLaunchCount("sale", -1);

    LayoutInflater inflater = LayoutInflater.from (getScreen().getFragment().getActivity());
    View dialogView = inflater.inflate(R.layout.sale_dialog_layout, null);


    long discount = YoModel.remoteConfig.getDiscountPercent();
    TextView name = dialogView.findViewById(R.id.name);
    name.setText("SkyView - " + Strings.get("Full Version"));

    TextView saleText = dialogView.findViewById(R.id.sale);
    saleText.setText(Strings.format("Sale! {0}% off", discount + ""));

    TextView summaryText = dialogView.findViewById(R.id.summary);
    // Default summary. When Strings.find returns non-null for the forecast string, a three-item
    // bulleted list replaces it.
    String s = Strings.get("No ads, no limitations, all landscapes available") + "\n- " + Strings.get("Forecast in notification area");
    String moreIn = Strings.find("Forecast in notification area");
    if (moreIn != null) {
      s = "- " + Strings.get("No advertising") + "\n- " + Strings.get("All landscapes available") + "\n- " + Strings.get("Forecast in notification area");
    }
    summaryText.setText(s);

    CheckBox alertCheckBox = dialogView.findViewById(R.id.alert_checkbox);
    alertCheckBox.setVisibility(View.VISIBLE);
    alertCheckBox.setChecked(true);
    alertCheckBox.setText(Strings.get("Remind Me Later"));

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getScreen().getDialogContext());
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(true);
    AlertDialog dialog = dialogBuilder.create();

    Button startTrialButton = dialogView.findViewById(R.id.add_button);
    startTrialButton.setText(Strings.get("Get Full Version"));
    startTrialButton.setOnClickListener(v -> onGetFullVersionClicked(dialog, v));

    ImageView imageView = dialogView.findViewById(R.id.image);
    imageView.setOnClickListener(v -> onImageClicked(alertCheckBox, dialog, v));
    String discountLabel = "" + discount;
    String imageUrl = "http://skyview.example/img/forever/sale" + discountLabel;
    String defaultLang = "en";
    String currentLang = Strings.getLanguage(Strings.getLocale());
    // "uk" is mapped to "ru", and any code not in the list falls back to "en". Example: discount
    // 30 with language "uk" gives a path ending in sale30/ru.png.
    if ("uk".equals(currentLang)) currentLang = "ru";
    String availLangs = "en,ru,cs,de,es,fr,it,ja,kr,pl,pt,tr";
    String[] list = availLangs.split(",");
    String lang = Languages.INSTANCE.contains(list, currentLang) ? currentLang : defaultLang;
    imageUrl += "/" + lang + ".png";
    // fit() sizes the image to the ImageView, and the placeholder shows while the remote image
    // loads.
    Picasso.get().load(imageUrl).fit().placeholder(R.drawable.ic_yowindow).into(imageView);

    dialog.setCanceledOnTouchOutside(true);

    dialog.setOnCancelListener(d -> onCancelled(alertCheckBox, d));
    LandscapeScreen activity = ((GuideContext)context).getActivityHost();
    dialog.setOnDismissListener(d -> onDismissed(alertCheckBox, activity, d));
    // Called before show, paired with onDialogClosed in the dismiss handler.
    activity.onDialogOpened();
    dialog.show();
  }

  private void showSaleIfAllowed() {
    Fragment screen = ((GuideContext)context).getActivityHost();
    boolean subscriptionPowered = YoModel.INSTANCE.getLicenseManager().isSubscriptionPowered();
    // Subscription-powered licences skip the dialog completely, and nothing here finishes the
    // guide on that path.
    if (subscriptionPowered) {
      SalesHelper.handleSubscription(screen.getContext(), true);
      return;
    }

    showSaleDialog();
  }

  @Override
  protected void launch() {
    showSaleIfAllowed();
  }
}
