/*
 * Opens this app's overlay settings page, or the general overlay list when that page is missing.
 */
package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system page that grants "draw over other apps" (the result comes back as request 102).
 * Whether it is granted: VipManager.hasOverlayPermission().
 */
public class OverlayPermissionChecker {

    public static void requestPermission(Activity activity) {
        // Before Android 6.0 the permission comes with installation, so nothing opens and no 102
        // result arrives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 102);
        } catch (ActivityNotFoundException e) {
            // Same request code 102; if this page is missing too, the exception reaches the
            // caller.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 102);
        }
    }
}
