// Stands in for the maker's separate base library (com.lb.library): small helpers for starting and
// ending screens.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Starts and ends activities.
 */
public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Initialises the library for application. The app passes a number that only the real library
     * understands; this build has nothing to initialise, so the call does nothing.
     */
    public static void a(Application application, int key) {
    }

    /** Finishes activity unless it is already finishing. */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Starts the activity class. A context that is not an activity starts it in a new task.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
