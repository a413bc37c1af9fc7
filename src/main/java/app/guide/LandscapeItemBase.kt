/*
 * Shows a guide as a custom dialog with a title, optional summary, caption, image and one button,
 * built when the guide launches. The setters only store values, so they take effect only if called
 * before launch, when showDialog reads them. OK and image taps both call onAccept and dismiss; a
 * cancel calls onCancelled, and every dismissal, including one after OK, calls onDismissedAction
 * through the dismiss listener. Finishing the guide cancels a dialog that is still showing.
 */
package app.guide

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import device.DeviceInfo
import i18n.Strings
import time.TimeUtil
import androidx.core.content.res.ResourcesCompat
import yo.app.R

open class LandscapeItemBase : TimedLaunchController {
  constructor(host: GuideContext) : super(host)
  private var title: String? = null
  private var summary: String? = null
  private var imageResId: Int = 0
  private var dialog: Dialog? = null
  private var shownTimestamp: Long = 0
  private var captionText: String = Strings.get("New")
  private var buttonText: String = Strings.get("Try")
  private fun showDialog() {
    val activity = this.getHost().getActivity()
    val builder = AlertDialog.Builder(activity)
    val inflater = LayoutInflater.from(activity)
    val dialogLayout = inflater.inflate(R.layout.new_feature_dialog_layout, (null as ViewGroup?))
    dialogLayout.findViewById<TextView>(R.id.title).text = title
    val summaryView = dialogLayout.findViewById<TextView>(R.id.summary)
    summaryView.text = this.summary
    // A null summary hides its view, so the layout collapses instead of leaving a blank line.
    summaryView.visibility = if (this.summary != null) View.VISIBLE else View.GONE
    val captionView = dialogLayout.findViewById<TextView>(R.id.caption_text)
    captionView.visibility = View.VISIBLE
    captionView.text = captionText
    builder.setView(dialogLayout).setCancelable(true)
    val dialog = builder.create()
    val okButton = dialogLayout.findViewById<Button>(R.id.ok_button)
    okButton.text = buttonText
    okButton.setOnClickListener(View.OnClickListener { view -> onOkClicked(dialog, view)
     })
    val imageView = dialogLayout.findViewById<ImageView>(R.id.image)
    val resources = this.getHost().getFragment().resources
    val image = ResourcesCompat.getDrawable(resources, imageResId, null)
    imageView.setImageDrawable(image)
    // The image is hidden in portrait orientation on devices with bottom navigation, leaving only
    // the text and the button.
    val hideImage = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && DeviceInfo.hasBottomNavigation()
    imageView.visibility = if (hideImage) View.GONE else View.VISIBLE
    imageView.setOnClickListener(View.OnClickListener { view -> onImageClicked(dialog, view)
     })
    dialog.setOnCancelListener { di -> onCancelListener(di)
     }
    dialog.setOnDismissListener { di -> onDismissListener(di)
     }
    this.dialog = dialog
    // Recorded just before showing so isShownLongEnough measures from the moment the dialog
    // appears.
    shownTimestamp = TimeUtil.now()
    dialog.show()
  }

  /**
   * Clears the show listener and cancels a still-showing dialog, which on Android also fires the
   * cancel and dismiss listeners and so reaches onCancelled and onDismissedAction.
   */
  override fun onFinish() {
    super.onFinish()
    val currentDialog = this.dialog
    if (currentDialog != null) {
      currentDialog.setOnShowListener(null)
      if (currentDialog.isShowing) {
        currentDialog.cancel()
      }
    }
  }

  open fun onAccept() {
    throw NullPointerException()
  }

  protected open fun onCancelled() {
    throw NullPointerException()
  }

  /**
   * True when more than 2000 ms have passed since the dialog was shown; shown at 10000 and checked
   * at 11500 gives 1500, so false. Before any dialog the timestamp is 0, so the result is true.
   */
  fun isShownLongEnough(): Boolean {
    val delta: Long = TimeUtil.now() - shownTimestamp
    return delta > 2000L
  }

  private fun handleOk() {
    this.onAccept()
  }

  private fun handleDismiss() {
    this.onDismissedAction()
  }

  fun setButtonText(value: String) {
    buttonText = value
  }

  fun setCaptionText(value: String) {
    captionText = value
  }

  fun setImageResId(value: Int) {
    imageResId = value
  }

  fun setSummary(value: String?) {
    summary = value
  }

  fun setTitle(value: String?) {
    title = value
  }

  protected open fun onDismissedAction() {
    throw NullPointerException()
  }

  protected override fun launch() {
    this.showDialog()
  }

  private fun onOkClicked(dialog: Dialog, view: View) {
    this.handleOk()
    dialog.dismiss()
  }

  private fun onImageClicked(dialog: Dialog, view: View) {
    this.handleOk()
    dialog.dismiss()
  }

  private fun onCancelListener(dialog: DialogInterface?) {
    this.onCancelled()
  }

  private fun onDismissListener(dialog: DialogInterface?) {
    this.handleDismiss()
  }
}
