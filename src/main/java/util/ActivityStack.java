/*
 * Tracks the live activities and the number of started ones from lifecycle callbacks, which init()
 * registers on the application. An activity is added to the list when it is created, moved to the
 * end when it resumes, and dropped when it is destroyed. The last entry is therefore the live
 * activity that was created or resumed most recently. The singleton shares this state across the
 * app; before init() the application and context are null and nothing is recorded.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application and the activities that are alive, in creation order, through the
 * application's activity lifecycle callbacks. The application calls init() once at start.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so that the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    private static volatile ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();
    private Application application;
    private int startedCount;
    private boolean active = true;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        // Unregistering from the previous application stops a second init() from delivering every
        // callback twice.
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public List<Activity> getActivities() {
        // Returns a copy, so callers can iterate over it while activities are created or
        // destroyed.
        return new ArrayList<>(activities);
    }

    /** The activity created last that is still alive, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Number of activities that are started (visible). */
    public int getCount() {
        return startedCount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the top one.
        if (activities.remove(activity)) {
            // Only activities already recorded are moved; an activity created before init() is not
            // added here.
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, since an activity started before init() can stop without a counted
        // start.
        startedCount = Math.max(0, startedCount - 1);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
