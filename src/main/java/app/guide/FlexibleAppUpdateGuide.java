/*
 * Offers an in-app update when remote config reports a release that has not been offered before.
 * isUpdateNeeded compares the remote release version code with the last offered code stored in the
 * options. launch asks the screen's update manager for an update. The callback records the offer
 * and finishes the guide unless it has been cancelled.
 */
package app.guide;

import core.Logger;

import main.MainApp;

import rs.lib.mp.RsError;

import config.RemoteConfig;

import yo.lib.mp.model.options.GeneralOptions;

public class FlexibleAppUpdateGuide extends TimedLaunchController {

    private void onUpdateCallback(RsError rsError) {
        Logger.d("FlexibleAppUpdateGuide.UpdateSessionCallback(), error=" + rsError + ", myIsCancelled=" + this.isCancelled);
        long releaseVersionCode = MainApp.instance().getRemoteConfig().getReleaseVersionCode();
        GeneralOptions generalOptions = GeneralOptions.INSTANCE;

        // The offer is recorded before the cancel check and whatever the error, so a failed or
        // cancelled request still counts as offered and is not repeated for the same release.
        generalOptions.getAppUpdate().setLastOfferVersionCode(releaseVersionCode);

        if (this.isCancelled) {
            return;
        }

        this.finish();
    }

    public static boolean isUpdateNeeded() {
        RemoteConfig remoteConfig = MainApp.instance().getRemoteConfig();
        Logger.d("FlexibleAppUpdateGuide.need(), remoteConfig.isNewReleaseAvailable()=" + remoteConfig.isNewReleaseAvailable() + ", release_version_code=" + remoteConfig.getReleaseVersionCode());
        if (!remoteConfig.isNewReleaseAvailable()) {
            return false;
        }

        long releaseVersionCode = remoteConfig.getReleaseVersionCode();
        long lastOfferVersionCode = GeneralOptions.INSTANCE.getAppUpdate().getLastOfferVersionCode();
        Logger.d("FlexibleAppUpdateGuide.need(), lastOfferVersionCode=" + lastOfferVersionCode);
        // The test is inequality, not greater-than. With last offer 120 and release 121 the result
        // is true. With 121 and 121 it is false.
        return lastOfferVersionCode != releaseVersionCode;
    }

    @Override
    protected void launch() {
        ((GuideContext) host).getActivityHost().getAppUpdateManager().requestUpdate(0, rsError -> onUpdateCallback(rsError));
    }

    public FlexibleAppUpdateGuide(GuideContext guideManager) {
        super(guideManager);
    }

}
