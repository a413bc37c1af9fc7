package platform;

import main.MainApp;

/** Screen size in pixels, from the app's display metrics. */
public class ScreenInfo {
    public static int getWidth() {
        return MainApp.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return MainApp.get().getResources().getDisplayMetrics().heightPixels;
    }
}
