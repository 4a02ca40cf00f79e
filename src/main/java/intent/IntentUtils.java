/*
 * Starts the lock app's password screen by class name, asking it for the security question
 * operation; it does nothing when that screen is absent.
 */
package intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Intents into the lock app's screens that the vault uses.
 */
public final class IntentUtils {

    /** The lock app's password screen, named by string so this class does not depend on it. */
    private static final String PASSWORD_ACTIVITY = "com.prisario.lock.activity.ALPasswordActivity";

    private IntentUtils() {
    }

    /**
     * Opens the security question set-up (the password screen's "setting_secret_guard"
     * operation), with which a forgotten password can be reset.
     */
    public static void openSecuritySetting(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // The class name is given with the activity as context, so the target is looked up in this
        // app's own package.
        intent.setClassName(activity, PASSWORD_ACTIVITY);
        // key_operation selects the password screen's mode; the value must match the one that
        // screen checks for.
        intent.putExtra("key_operation", "setting_secret_guard");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // The lock app's screens are not part of this build.
        }
    }
}
