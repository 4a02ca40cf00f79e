/*
 * Starts the lock screen activity, referenced only by class name, on top of a given activity
 * unless the top activity already is that screen. If the activity class is missing, the exception
 * is swallowed and nothing is shown.
 */
package lock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import util.ActivityStack;

/**
 * Puts the app's lock screen in front of the vault, for instance when the user comes back to it.
 */
public final class PrivacyLauncher {

    /** The lock screen, named by string so this class does not depend on the lock app's classes. */
    private static final String LOCK_ACTIVITY = "com.prisario.lock.activity.LockActivity";

    private PrivacyLauncher() {
    }

    /**
     * Starts the lock screen over activity, without an animation; nothing happens when the lock
     * screen is already on top.
     */
    public static void launch(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Activity top = ActivityStack.getInstance().getTopActivity();
        // Comparing the top activity's class name keeps repeated calls, such as one on every
        // resume, from stacking several lock screens.
        if (top != null && LOCK_ACTIVITY.equals(top.getClass().getName())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, LOCK_ACTIVITY);
        try {
            activity.startActivity(intent);
            // Zero enter and exit animations make the lock screen appear at once.
            activity.overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException ignored) {
            // The lock app's screens are not part of this build.
        }
    }
}
