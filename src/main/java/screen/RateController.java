/*
 * Shows a localized rate dialog on the activity of the LandscapeScreen fragment, so it needs the
 * fragment attached. Rate clears the rate-required option and hands the store URL to the screen's
 * main controller. Later has no listener, so it only dismisses the dialog and leaves the option
 * unchanged.
 */
package screen;

import androidx.appcompat.app.AlertDialog;

import i18n.Strings;
import yo.lib.mp.model.options.GeneralOptions;

/** The rate dialog: Rate opens the store page and stops asking; Later asks again later. */
public class RateController {
    private static final String STORE_URL = "market://details?id=yo.app";
    private final LandscapeScreen screen;

    RateController(LandscapeScreen screen) {
        this.screen = screen;
    }

    public void show() {
        new AlertDialog.Builder(screen.requireActivity())
                .setTitle(Strings.get("Rate this app"))
                .setMessage(Strings.get("If you like this app, please rate it."))
                .setPositiveButton(Strings.get("Rate"), (d, w) -> {
                    // The option is cleared before the URL is opened, so it stays cleared even if
                    // opening the store page goes wrong.
                    GeneralOptions.INSTANCE.setRateRequired(false);
                    screen.getMainController().openUrl(STORE_URL, false);
                })
                .setNegativeButton(Strings.get("Later"), null)
                .show();
    }
}
