/*
 * Turns system properties into app state, runs one launch and prints what a user would see.
 * Presets match by exact name, and prefs are written before the start so the launch reads them.
 * After 6000 ms of looper time the output lists the current guide's class name or none, the
 * location button state when a button controller exists, visible hint and label texts from the
 * landscape stage, then each dialog still showing.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.mp.model.Prefs;
import yo.lib.mp.model.options.GeneralOptions;

/**
 * The README's start command: presets the state named in -Dyo.preset, the stored values in -Dyo.prefs
 * and the date in -Dyo.date,
 * starts MainActivity, lets the main looper run past the 5 s launch delay and prints what appears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"time"})
public class StartApp {
    @Test
    public void start() {
        // An absent property splits into one empty name, which matches no preset.
        List<String> preset = Arrays.asList(System.getProperty("yo.preset", "").split(","));
        String date = System.getProperty("yo.date");
        // The date is taken at noon UTC.
        if (date != null) SystemClock.setCurrentTimeMillis(LocalDate.parse(date).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        if (preset.contains("home")) AppRun.setHome();
        if (preset.contains("tutorial")) GeneralOptions.INSTANCE.setTutorialComplete(true);
        if (preset.contains("inspector")) GeneralOptions.INSTANCE.setTutorialInspectorComplete(true);
        if (preset.contains("fun")) GeneralOptions.HaveFun.INSTANCE.setEnabled(true);
        for (String pref : System.getProperty("yo.prefs", "").split(";")) {
            // Each non-empty entry needs an '='; the key ends at the first one and the value keeps
            // the rest, so a=b=c stores b=c under a.
            if (!pref.isEmpty()) putPref(pref.substring(0, pref.indexOf('=')), pref.substring(pref.indexOf('=') + 1));
        }
        AppRun run = AppRun.start();
        // 6000 ms runs past the 5 s launch delay so delayed dialogs have appeared.
        run.advance(6000);
        System.out.println("== Screen: guide " + name(run.guides().currentGuide()));
        if (run.screen().getHostScreen().getWin().getUiManager().getButtonController() != null) {
            System.out.println("location button shown: " + run.screen().getHostScreen().getWin().getUiManager().getButtonController().isStarted());
        }
        printHints(run.screen().getHostScreen().getScreenView().getStage().getRoot());
        // ShadowDialog keeps dismissed dialogs too, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("== Dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /** A stored value: true/false, i:N (an int), N (a long), or text. */
    private static void putPref(String key, String value) {
        SharedPreferences.Editor e = Prefs.get().edit();
        // Checked in this order: true or false become booleans, i:7 an int, 7 or -7 a long, and
        // anything else, such as 7.5, a string.
        if (value.equals("true") || value.equals("false")) e.putBoolean(key, Boolean.parseBoolean(value));
        else if (value.startsWith("i:")) e.putInt(key, Integer.parseInt(value.substring(2)));
        else if (value.matches("-?\\d+")) e.putLong(key, Long.parseLong(value));
        else e.putString(key, value);
        // commit writes synchronously, so the value is stored before the launch.
        e.commit();
    }

    private static String name(Object o) {
        return o == null ? "none" : o.getClass().getSimpleName();
    }

    // Depth-first over the view tree; an invisible or gone view hides its whole subtree, and
    // buttons get a [button] prefix.
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printHints(DisplayObject d) {
        // Same walk over the stage's display tree; an invisible object hides its children.
        if (!d.isVisible()) return;
        if (d instanceof ui.HintBox) System.out.println("[hint] " + ((ui.HintBox) d).getText());
        if (d instanceof g7.Label) System.out.println("[label] " + ((g7.Label) d).getText());
        if (d instanceof Container) for (DisplayObject c : ((Container) d).getChildren()) printHints(c);
    }
}
