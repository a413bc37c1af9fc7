/*
 * Runs a LandscapeDiscovery on the screen's thread. When the discovery completes, it opens the
 * landscapes screen with scroll and gallery-button extras, after firing onSelectedFlow and logging
 * an analytics event. Callers set the public fields (title, scroll target, gallery buttons,
 * discoveryMode) before start, because openDiscovery and openLandscapeScreen read them when they
 * run. hasPendingDiscovery is set either by a discovery result with status 1 or by the intent the
 * landscapes screen returns, and owners such as PhotoLandscapeGuide read it from onFinished. The
 * guide finishes on a status 1 result, on completion while disposed or paused, or when the
 * landscapes screen returns while finishRequested is set.
 */
package app.guide;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import rs.lib.mp.event.EventListener;

import support.Analytics;

import callback.IntentCallback;

import core.Constants;
import core.Threads;

import kotlin.jvm.functions.Function0;

import i18n.Strings;

import rs.lib.mp.event.EventDispatcher;

import ui.DiscoveryContext;
import ui.LandscapeDiscovery;

import kotlin.Unit;

/**
 * Runs landscape discovery and then opens the landscape screen.
 * <p>
 * In case gallery and camera buttons are to be discovered, {@link #showGalleryButtons} must be set to true.
 */
public class LandscapeDiscoveryGuide extends TimedLaunchController {
  private EventListener discoveryListener;
  private IntentCallback intentListener;

  /**
   * Fired with null just before navigation to the landscapes screen.
   */
  public EventDispatcher<Object> onSelectedFlow = new EventDispatcher<>();
  public boolean hasPendingDiscovery = false;
  public String title = null;

  /**
   * Landscape id the landscape screen scrolls to.
   */
  public String scrollTarget = null;
  /**
   * Whether the landscape screen scrolls to the middle.
   */
  public boolean scrollToMiddle = false;

  public boolean showGalleryButtons = false;
  /**
   * Copied into discovery.mode at open time; changing it after launch has no effect on a running
   * discovery.
   */
  public int discoveryMode = 2;

  public LandscapeDiscoveryGuide(GuideContext context) {
    super(context);
    discoveryListener = new EventListener<LandscapeDiscovery.Result>() {
      @Override
      public void onEvent(LandscapeDiscovery.Result e) {
        LandscapeDiscovery discovery = e.getDiscovery();
        // Removes itself, so each discovery's result is handled once; every openDiscovery creates
        // a new discovery.
        discovery.onResult.remove(this);
        // Status 1 marks discovery as pending and finishes asynchronously. Any other status leaves
        // the flag false, and the guide waits for the completion callback.
        hasPendingDiscovery = e.getStatus() == 1;
        if (hasPendingDiscovery) {
          Threads.getController().post(this::finishUnlessDisposed);
        }
      }

      private Unit finishUnlessDisposed() {
        if (isDisposed) return null; // already finished, do nothing

        finish();
        return null;
      }
    };
    intentListener = new IntentCallback() {
      @Override
      public void onResult(Intent intent) {
        // notShown is true only when an intent came back with the extra explicitly false. A null
        // intent, or a missing extra (default true), counts as shown, so hasPendingDiscovery
        // becomes true when gallery buttons were requested.
        boolean notShown = intent != null && !intent.getBooleanExtra("extra_gallery_and_camera_buttons_discovery", true);
        if (showGalleryButtons && !notShown) {
          hasPendingDiscovery = true;
        }
        // Without a prior finish request, the guide stays alive after the landscapes screen
        // returns.
        if (finishRequested) {
          finish();
        }
      }
    };
    title = Strings.get("Landscape collection");
  }

  @Override
  protected void launch() {
    // Posted so that the discovery opens on the screen's thread; the disposed check covers a guide
    // torn down before the task ran.
    getScreen().getThreadController().post(this::openDiscoveryUnlessDisposed);
  }

  private Unit openDiscoveryUnlessDisposed() {
    if (isDisposed) return null; // already finished, do nothing

    openDiscovery();
    return null;
  }

  private void openDiscovery() {
    DiscoveryContext discoveryContext = getHost().getUiManager().getDiscoveryContext();
    LandscapeDiscovery discovery = new LandscapeDiscovery(discoveryContext, new Function0<Unit>() {
      @Override
      public Unit invoke() {
        Threads.getController().execute(this::onDiscoveryDone);
        return null;
      }

      private Unit onDiscoveryDone() {
        // Disposed or paused both end the guide without opening the landscapes screen.
        if (isDisposed) {
          finish();
          return null;
        }
        if (getScreen().isPaused()) {
          finish();
          return null;
        }

        openLandscapeScreen();

        return null;
      }
    });

    discovery.setTitle(title);
    discovery.mode = discoveryMode;
    discovery.onResult.add(discoveryListener);
    discovery.start();
  }

  private void openLandscapeScreen() {
    Bundle bundle = new Bundle();
    // The scroll target is put only when set, while the middle flag is always put. The gallery
    // extra is set to true only when requested, which is the same key the intent callback reads
    // back.
    if (scrollTarget != null) {
      bundle.putString("extra_scroll_to_landscape", scrollTarget);
    }
    bundle.putBoolean("extra_scroll_to_middle", scrollToMiddle);
    if (showGalleryButtons) {
      bundle.putBoolean("extra_gallery_and_camera_buttons_discovery", true);
    }
    onSelectedFlow.fire(null);
    HashMap<String,String> params = new HashMap<>();
    params.put("name", "landscape_discovery_guide_open_landscape");
    Analytics.logEvent(Constants.GUIDE_EVENT, params);
    getScreen().getFragment().getNavigator().openLandscapes(bundle, intentListener);
  }

}
