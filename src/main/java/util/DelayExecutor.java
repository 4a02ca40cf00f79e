/*
 * Wraps one Handler on the main looper, shared across the app through a double-checked singleton,
 * so that any thread can queue Runnables for the main thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, now or after a delay.
 */
public class DelayExecutor {

    private static volatile DelayExecutor instance;
    /**
     * Bound to the main looper, so it works even when the singleton is first created on a
     * background thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DelayExecutor getInstance() {
        if (instance == null) {
            synchronized (DelayExecutor.class) {
                if (instance == null) {
                    instance = new DelayExecutor();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        // Removes only the pending posts of this same Runnable instance, so callers must keep the
        // reference they posted.
        handler.removeCallbacks(runnable);
    }
}
