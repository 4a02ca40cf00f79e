/*
 * Checks and requests the gallery's storage access, with a branch on API 30. From 30 up it reads
 * the platform's external storage manager flag and sends the user to an explanation page. Below 30
 * it checks and requests the two runtime storage permissions.
 */
package storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisario.file.dialog.ActivityScopeAccredit;

import util.ActivityStack;

/**
 * Storage access for the gallery. On Android 11+ (API 30) that is "all files access"
 * (MANAGE_EXTERNAL_STORAGE), granted on a system settings page; below, the runtime storage
 * permissions.
 */
public final class AllFilesAccess {

    /**
     * Below API 30 both must be granted for isGranted to return true.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AllFilesAccess() {
    }

    /** Whether the app has that access now. */
    public static boolean isGranted() {
        // The check from API 30 up asks the platform directly and needs no context.
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        // Below API 30 the check needs a context from the activity stack; with none it reports no
        // access.
        Context context = ActivityStack.getInstance().getContext();
        if (context == null) {
            return false;
        }
        for (String perm : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the access. On Android 11+ this opens the app's explanation page (ActivityScopeAccredit,
     * its system bars light when lightBars is) for requestCode: its Grant opens the system settings
     * page, its Cancel closes it; the result is the access state when the activity comes back.
     * Below, it requests the runtime storage permissions under requestCode.
     */
    public static void request(Activity activity, int requestCode, boolean lightBars) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 30) {
            // The result comes back to the activity's onRequestPermissionsResult under
            // requestCode.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
            return;
        }
        ActivityScopeAccredit.start(activity, requestCode, lightBars);
    }
}
