/*
 * Wraps an Android Handler bound to one looper, so posted work runs in order on that looper's
 * thread.
 */
package core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs work on one thread: the main looper's or a background looper's. */
public class ThreadController {
    private final Handler handler;

    public ThreadController(Looper looper) {
        handler = new Handler(looper);
    }

    public static ThreadController startBackground(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper blocks until the just-started thread has its looper ready.
        return new ThreadController(thread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(Function0<Unit> function) {
        // Each call wraps the function in a new Runnable, so work posted this way cannot be taken
        // back with remove.
        handler.post(function::invoke);
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /** Runs at once when called on this thread, else posts. */
    public void execute(Runnable runnable) {
        if (isThisThread()) runnable.run();
        else post(runnable);
    }

    public void execute(Function0<Unit> function) {
        execute((Runnable) function::invoke);
    }

    public boolean isThisThread() {
        // A thread without a looper gets null from myLooper, so execute posts from it.
        return Looper.myLooper() == handler.getLooper();
    }

    public void ensureStarted() {
    }
}
