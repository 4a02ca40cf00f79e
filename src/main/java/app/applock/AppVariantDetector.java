/*
 * Maps the running package name to the number of the build variant it belongs to.
 */
package app.applock;

import android.content.Context;

public class AppVariantDetector {

    /**
     * Returns 0, 1 or 2 for the known package names, -1 for any other.
     */
    public static int getBuildVariant(Context context) {
        String pkg = context.getPackageName();
        // Names must match exactly; a renamed package falls to -1.
        switch (pkg) {
            case "tool.app.safe.applocker":       return 0;
            case "locker.app.safe.applocker":     return 1;
            case "applocker.password.safe.fingerprint.locker": return 2;
            default:                              return -1;
        }
    }
}
