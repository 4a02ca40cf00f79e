/*
 * Wraps a task and its payload so the work reaches execute only while a live activity is still
 * held.
 */
package runnable;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A delayed task bound to an activity: it runs only while the activity is alive, and holds it
 * weakly so a pending task does not keep a finished activity.
 */
public abstract class ActivityTask<A extends Activity, T> implements Runnable {

    private final WeakReference<A> activityRef;
    private final T data;

    public ActivityTask(A activity, T data) {
        this.activityRef = new WeakReference<>(activity);
        this.data = data;
    }

    /**
     * Gets a non-null activity that is neither finishing nor destroyed.
     */
    public abstract void execute(@NonNull A activity, T data);

    @Override
    public final void run() {
        A activity = activityRef.get();
        // When the activity has been collected, is finishing or is destroyed, the run does nothing
        // and the data is dropped.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            execute(activity, data);
        }
    }
}
