/*
 * Builds a request without an explanation dialog, so PermissionHelper asks the system directly, or
 * reports onPermissionsGranted at once when the camera is already held.
 */
package permission;

import android.Manifest;
import android.app.Activity;

/**
 * Asks for the camera used for intruder photos (request 40500). Whether it is granted:
 * PermissionHelper.hasCameraPermission(Context).
 */
public class PermissionChecker {

    public static void requestCameraPermission(Activity activity) {
        PermissionHelper.requestPermissions(new PermissionRequest.Builder(activity, 40500, Manifest.permission.CAMERA).build());
    }
}
