/*
 * Leads the user to newly added landscapes in one of two ways. Without instantLaunch it goes
 * straight to the collection page. With instantLaunch it first shows a dialog hosting a fragment,
 * whose NewLandscapeViewModel supplies the item list and selection events. Picking an item,
 * pressing Try or cancelling the dialog records a landscape id and opens the collection page
 * through a LandscapeDiscoveryGuide. The dialog's dismiss removes the fragment and the listeners
 * and finishes the guide. doFinish repeats that cleanup for a cancelled guide, whose dismiss
 * handler returns early.
 */
package app.guide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import catalog.Item;
import catalog.Selection;

import java.util.List;

import collection.Finder;

import main.MainApp;

import rs.lib.mp.event.EventListener;

import support.Analytics;
import support.AppConfig;
import support.ErrorReporter;

import screen.LandscapeScreen;

import yo.app.R;
import yo.lib.mp.model.LocationLandscapeUtil;

import screen.HostScreen;

import check.Asserts;

import i18n.Strings;

import core.Logger;

public class NewLandscapesGuide extends TimedLaunchController {
    /**
     * Only changes whether an empty item list is asserted against.
     */
    public boolean userInitiated;
    /**
     * When true, the dialog is shown first. When false, launch opens the collection page directly.
     */
    public boolean instantLaunch = false;
    private EventListener<Selection> selectionListener = new EventListener<Selection>() {
        @Override
        public void onEvent(Selection selection) {
            dialog.dismiss();
            // The landscape id becomes the collection page's scroll target. The item id is used
            // only to look up the item.
            selectedItemId = selection.landscapeId;
            String itemId = selection.itemId;
            // The lookup searches the items already loaded and matches on item id. The found item
            // is dereferenced without a null check.
            Item selected = Finder.find(viewModel.itemsChanged.getValue(), new Finder.Condition<Item>() {
                @Override
                protected boolean test() {
                    return value.id.equals(itemId);
                }
            });
            // Only the item whose id equals "newww" makes the collection page scroll the target to
            // the middle.
            isNewItem = selected.id.equals("newww");
            showCollectionPage();
        }
    };
    private EventListener<List<Item>> itemsLoadedListener = new EventListener<List<Item>>() {
        @Override
        public void onEvent(List<Item> items) {
            // For a guide the user did not open, this asserts that the list is not empty.
            if (!userInitiated) {
                Asserts.check(!items.isEmpty(), "No new items found");
            }
            // An empty list closes the dialog. Through the dismiss listener this finishes the
            // guide without opening any page.
            if (items.isEmpty()) {
                dialog.dismiss();
                return;
            }
            // Try stays disabled until the list holds items.
            okButton.setVisibility(View.VISIBLE);
            okButton.setEnabled(true);
        }
    };
    private NewLandscapeViewModel viewModel;
    private Dialog dialog;
    private Button okButton;
    /**
     * Passed to the discovery guide as its scroll target.
     */
    private String selectedItemId;
    private boolean isNewItem;

    public NewLandscapesGuide(GuideContext guideContext) {
        super(guideContext);

    }

    private void onTryClicked(Dialog dialog, View v) {
        // Try uses the view model's current selection rather than an item event, and then closes
        // the dialog.
        applySelection();
        dialog.dismiss();
    }

    private void onDialogDismissed(FragmentManager fragmentManager, DialogInterface dialog) {
        Logger.log("NewLandscapesGuide", "dialog.onDismiss(), isCancelled=%b", isCancelled);
        // A cancelled guide leaves the fragment and listener cleanup to doFinish.
        if (isCancelled) return;

        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        viewModel.itemSelected.remove(selectionListener);
        viewModel.itemsChanged.remove(itemsLoadedListener);
        // The field is cleared before finish so that doFinish skips its dialog branch for this
        // normal exit.
        this.dialog = null;

        finish();
    }

    private void onDialogCancelled(DialogInterface di) {
        // Cancelling by back key or outside touch applies the selection just as Try does. The
        // guard stops doFinish's own dialog.cancel() from opening a page for a cancelled guide.
        if (isCancelled) return;

        applySelection();
    }

    private void onDialogShown(LandscapeScreen landscapeScreen, Dialog dialog, DialogInterface dialog1) {
        Logger.d("NewLandscapesGuide, dialog.onShow()");
        // If the screen is already destroyed, the error is reported and the view model is never
        // wired, so Try stays disabled.
        if (landscapeScreen.isDestroyed()) {
            ErrorReporter.report(new IllegalStateException("dialog.onShow() called after parent Activity destroyed"));
            return;
        }

        FragmentManager fragmentManager = landscapeScreen.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        // The view model is scoped to the fragment inside the dialog, so these listeners see the
        // same data the fragment shows.
        ViewModelProvider vmp = ViewModelProviders.of(fragment);
        viewModel = vmp.get(NewLandscapeViewModel.class);
        viewModel.itemSelected.add(selectionListener);
        viewModel.itemsChanged.add(itemsLoadedListener);

        // Items may have loaded before the listener was attached, so the current value is checked
        // here. null means loading is still pending.
        List<Item> items = viewModel.itemsChanged.getValue();
        if (items != null) {
            okButton.setEnabled(true);
            if (items.isEmpty()) {
                dialog.dismiss();
            }
        }
    }

    private void applySelection() {
        // Unlike an item event, this path always treats the choice as the new item, so the page
        // scrolls it to the middle.
        selectedItemId = viewModel.getSelectedLandscapeId();
        isNewItem = true;
        showCollectionPage();
    }

    private void showNewLandscapesDialog() {
        Logger.d("NewLandscapesGuide.openWelcomePhotoLandscapeCollectionsDialog()");
        Analytics.logEvent("new_landscapes_open_intern_notif", null);

        String title = Strings.get("New landscapes added");

        LandscapeScreen landscapeScreen = ((GuideContext) host).getActivityHost();

        View dialogView = LayoutInflater.from(landscapeScreen.getUiContext())
                .inflate(R.layout.new_landscapes_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(landscapeScreen.getActivity());
        builder.setView(dialogView).setTitle(title).setCancelable(true);

        Dialog dialog = builder.create();
        this.okButton = dialogView.findViewById(R.id.ok_button);
        // Disabled until onDialogShown or the items listener sees loaded items.
        okButton.setEnabled(false);
        okButton.setText(Strings.get("Try"));
        okButton.setOnClickListener(v -> onTryClicked(dialog, v));

        FragmentManager fragmentManager = landscapeScreen.getFragmentManager();
        // Debug builds fail fast; release builds log and finish without the dialog.
        if (fragmentManager == null) {
            if (AppConfig.isDebug) {
                throw new IllegalStateException("FragmentManager null in NewLandscapesGuide");
            } else {
                Logger.error("FragmentManager null in NewLandscapesGuide");
                finish();
                return;
            }
        }

        // The listeners are set before show(), so onDialogShown is the point where the view model
        // gets wired.
        dialog.setOnDismissListener((dialog1) -> onDialogDismissed(fragmentManager, dialog1));
        dialog.setOnCancelListener((dialog1) -> onDialogCancelled(dialog1));
        dialog.setOnShowListener((dialog1) -> onDialogShown(landscapeScreen, dialog, dialog1));

        this.dialog = dialog;
        dialog.show();

    }

    private void showCollectionPage() {
        final LandscapeScreen screen = ((GuideContext) host).getActivityHost();
        final HostScreen hostScreen = screen.getHostScreen();

        String selectedLocationId = MainApp.instance().getLocationManager().getLocationInfo().getSelectedId();
        // Unless "#home" is already the selected location, a queued task switches to it. The task
        // does nothing if the guide has been disposed by the time it runs.
        if (!"#home".equals(selectedLocationId)) {
            hostScreen.getTaskQueue().addTask(new Runnable() {
                @Override
                public void run() {
                    if (NewLandscapesGuide.this.isDisposed) return;

                    hostScreen.selectLandscape("#home", true);
                }
            });
        }

        // The child guide shares this guide's host and launches without the timed delay.
        LandscapeDiscoveryGuide guide = new LandscapeDiscoveryGuide((GuideContext) host);
        guide.title = Strings.get("New landscapes added");
        guide.scrollTarget = selectedItemId;
        guide.scrollToMiddle = isNewItem;

        guide.onSelectedFlow.once(new EventListener<Object>() {
            @Override
            public void onEvent(Object event) {
                // Only when the user picks something in the discovery guide are all landscapes of
                // the fixed home location marked as notified.
                LocationLandscapeUtil.markAllLandscapesNotified(MainApp.instance().getLocationManager().getLocationInfo().getFixedHomeId());
            }
        });

        guide.launchImmediately = true;
        guide.start();
    }

    @Override
    protected void doFinish() {
        super.doFinish();

        Logger.d("NewLandscapesGuide.doFinish(), myDialog=" + dialog);

        // The show listener is cleared so a pending show does not attach to the view model after
        // finishing. A cancelled guide's dismiss skips the cleanup, so the hosted fragment and the
        // view-model listeners are removed here.
        if (dialog != null) {
            dialog.setOnShowListener(null);
            // The dialog is only still set here when the guide ends some other way than its own
            // dismiss.
            dialog.cancel();
            FragmentManager fragmentManager = ((GuideContext) host).getActivityHost().getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            // The fragment is removed only for a cancelled guide. Otherwise the dismiss handler
            // removes it.
            if (isCancelled && fragment != null) fragmentManager.beginTransaction().remove(fragment).commit();
        }
        if (viewModel != null) {
            viewModel.itemSelected.remove(selectionListener);
            viewModel.itemsChanged.remove(itemsLoadedListener);
            // The view model is told whether the guide ended by cancellation.
            viewModel.onGuideFinish(isCancelled);
        }
    }

    @Override
    protected void doStart() {
        super.doStart();
        Logger.d("NewLandscapesGuide.doStart()");

    }

    @Override
    protected void launch() {
        Logger.d("NewLandscapesGuide.launch(), this.instant=" + launchImmediately);
        Logger.d("log...\n" + log);

        // The test is inverted: instantLaunch false skips the dialog.
        if (!instantLaunch) {
            showCollectionPage();
        } else {
            showNewLandscapesDialog();
        }
    }
}
