package screen;

import android.content.Intent;
import android.net.Uri;

import consent.ConsentManager;

/** The main screen's controller: splash state, consent and opening links. */
public class MainController {
    private final LandscapeScreen screen;
    private final SplashController splashController = new SplashController();
    private final ConsentManager consentManager = new ConsentManager();

    public static class SplashController {
        private boolean active = Boolean.getBoolean("yo.splash");

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    MainController(LandscapeScreen screen) {
        this.screen = screen;
    }

    public SplashController getSplashController() {
        return splashController;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    public void openUrl(String url, Boolean inApp) {
        if (url == null) return;
        screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
