/*
 * Keeps one pending Runnable per tag in a map and posts it to a main-looper Handler. schedule
 * first cancels the tag's old entry, and each wrapper runs its task only while it is still the
 * map's entry for that tag. The static synchronized methods and the wrapper's block share the
 * class monitor.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tagged tasks on the main thread after a delay. Scheduling a tag again replaces the task
 * still waiting under that tag, so each tag runs at most once per delay.
 */
public class DelayedTaskScheduler {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    public static synchronized void schedule(final String tag, final Runnable task, long delayMillis) {
        cancel(tag);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedTaskScheduler.class) {
                    // A wrapper already taken off the queue but replaced or cancelled meanwhile
                    // finds a different entry, or none, and returns without running.
                    if (pending.get(tag) != this) {
                        return;
                    }
                    pending.remove(tag);
                }
                // Runs outside the lock and after the entry is gone, so the task may schedule its
                // own tag again.
                task.run();
            }
        };
        pending.put(tag, wrapper);
        handler.postDelayed(wrapper, delayMillis);
    }

    /** The same as schedule. */
    public static void postDelayed(String tag, Runnable task, long delayMillis) {
        schedule(tag, task, delayMillis);
    }

    public static synchronized void cancel(String tag) {
        Runnable old = pending.remove(tag);
        if (old != null) {
            handler.removeCallbacks(old);
        }
    }
}
