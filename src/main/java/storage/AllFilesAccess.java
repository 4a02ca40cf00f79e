package storage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import util.ActivityStack;

/**
 * Storage access for the gallery. On Android 11+ (API 30) that is "all files access"
 * (MANAGE_EXTERNAL_STORAGE), granted on a system settings page; below, the runtime storage
 * permissions.
 */
public final class AllFilesAccess {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AllFilesAccess() {
    }

    /** Whether the app has that access now. */
    public static boolean isGranted() {
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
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
     * Asks for the access. On Android 11+ this opens the app's all-files-access settings page (or
     * the list of all apps when that page is missing) for requestCode; the result is the access
     * state when the activity comes back. Below, it requests the runtime storage permissions under
     * requestCode. lightBars tells whether the caller's system bars are light; the system page
     * draws its own bars, so nothing here depends on it.
     */
    public static void request(Activity activity, int requestCode, boolean lightBars) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 30) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
            } catch (ActivityNotFoundException ignored) {
                // No settings page for it on this device.
            }
        }
    }
}
