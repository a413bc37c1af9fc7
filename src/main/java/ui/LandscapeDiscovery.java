/*
 * Times the hint: start arms one delayed call to onShown. When that call runs, status 0 is fired
 * on onResult and only then is the done callback invoked. Calling cancel before that removes the
 * pending call and fires status 1, and the done callback never runs.
 */
package ui;

import core.Threads;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.event.EventDispatcher;

/**
 * Points the user at the landscape button: a titled hint shows for a moment, then the discovery
 * is done (status 0) and its done callback runs; cancelled, it reports status 1.
 */
public class LandscapeDiscovery {
    public static final long SHOW_MS = 1500;

    public static class Result {
        private final LandscapeDiscovery discovery;
        private final int status;

        Result(LandscapeDiscovery discovery, int status) {
            this.discovery = discovery;
            this.status = status;
        }

        public LandscapeDiscovery getDiscovery() {
            return discovery;
        }

        public int getStatus() {
            return status;
        }
    }

    public int mode;
    public final EventDispatcher<Result> onResult = new EventDispatcher<>();
    private final DiscoveryContext context;
    private final Function0<Unit> onDone;
    /**
     * Kept as a single Runnable instance, so the object that start posts is the same one that
     * cancel removes.
     */
    private final Runnable done = this::onShown;
    private String title;
    private boolean running;

    public LandscapeDiscovery(DiscoveryContext context, Function0<Unit> onDone) {
        this.context = context;
        this.onDone = onDone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        Threads.getController().postDelayed(done, SHOW_MS);
    }

    public void cancel() {
        // Cancelling while not running, including after onShown has run, does nothing and fires no
        // result.
        if (!running) return;
        running = false;
        Threads.getController().remove(done);
        onResult.fire(new Result(this, 1));
    }

    private void onShown() {
        running = false;
        onResult.fire(new Result(this, 0));
        onDone.invoke();
    }
}
