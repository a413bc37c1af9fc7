/*
 * A fresh install with no presets: the first start counts session 1, stores install version code
 * 1100 and picks the initial location search guide, and after the 5 s delay the location button
 * controller is running.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.guide.InitialLocationSearchGuide;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallCountsSessionAndShowsHomeLocationGuide() {
        AppRun run = AppRun.start();
        assertEquals(1, GeneralSettings.getActivitySessionCount());
        assertEquals(1100, GeneralOptions.INSTANCE.getInstallVersionCode());
        assertTrue(run.guides().currentGuide() instanceof InitialLocationSearchGuide);
        run.advance(5000);
        assertTrue(run.screen().getHostScreen().getWin().getUiManager().getButtonController().isStarted());
    }
}
