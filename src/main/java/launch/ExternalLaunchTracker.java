/*
 * A static flag set before the vault opens. The next onActivityResume call consumes it, clearing
 * it and calling LockManager.setScreenOff(false) once.
 */
package launch;

import android.app.Activity;

import app.lock.LockManager;

/**
 * Remembers that the main screen opened the vault (which has its own lock), so coming back from it
 * does not ask for the app's password a second time.
 */
public class ExternalLaunchTracker {
    /**
     * Static, so it is shared by the whole process.
     */
    private static boolean externalLaunch;

    public static void setExternalLaunch(boolean launched) {
        externalLaunch = launched;
    }

    public static void onActivityResume(Activity activity) {
        if (externalLaunch) {
            externalLaunch = false;
            LockManager.getInstance().setScreenOff(false);
        }
    }
}
