/*
 * Starts the main screen in a FrameLayout with a generated id. Only on a fresh launch does it
 * count a session, record the install version code if none is stored, and add a LandscapeScreen
 * fragment. On recreation, the fragment manager restores the fragment instead.
 */
package yo.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import screen.LandscapeScreen;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

/** The app's start: counts the session and shows the main fragment. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) countSession();
        FrameLayout root = new FrameLayout(this);
        // The fragment transaction needs a container id, and a view built in code has none of its
        // own.
        root.setId(View.generateViewId());
        setContentView(root);
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so getLandscapeScreen finds it once
            // onCreate returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), new LandscapeScreen()).commitNow();
        }
    }

    private void countSession() {
        GeneralSettings.setActivitySessionCount(GeneralSettings.getActivitySessionCount() + 1);
        // A stored 0 means no install version is recorded yet, so it is written only on the first
        // counted session.
        if (GeneralOptions.INSTANCE.getInstallVersionCode() == 0) {
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                GeneralOptions.INSTANCE.setInstallVersionCode(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public LandscapeScreen getLandscapeScreen() {
        return (LandscapeScreen) getSupportFragmentManager().getFragments().get(0);
    }
}
