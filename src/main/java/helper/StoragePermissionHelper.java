/*
 * Asks for write access to shared storage, and builds the dialog shown after a denial. request and
 * the dialog's positive button use the same type, so asking again from the dialog arrives under
 * the same request code as the first attempt.
 */
package helper;

import android.Manifest;
import android.app.Activity;

import customdialog.CustomDialog;
import dialogconfig.DialogConfig;
import locker.app.safe.applocker.R;
import permission.PermissionHelper;
import permission.PermissionRequest;

/**
 * The browser's storage permission (for saving screenshots and downloads): type 1 a screenshot,
 * 3 a download. A request uses code 3000 + 2 * type, so a denial comes back
 * to the activity as onPermissionsDenied(3002) or (3006).
 */
public class StoragePermissionHelper {

    public static void request(Activity activity, int type) {
        // Type 1 gives 3000 + 2 × 1 = 3002 and type 3 gives 3006, so each type has its own code.
        PermissionHelper.requestPermissions(new PermissionRequest.Builder(activity, 3000 + 2 * type,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).build());
    }

    /** The dialog explaining a denial; its positive button asks again. */
    public static CustomDialog.Builder buildPermissionDialog(final Activity activity, final int type, DialogConfig config) {
        CustomDialog.Builder builder = new CustomDialog.Builder();
        builder.message = activity.getString(R.string.storage_rationale);
        builder.positiveText = activity.getString(android.R.string.ok);
        builder.negativeText = activity.getString(android.R.string.cancel);
        // The dialog is dismissed first, then the request repeats with the type the dialog was
        // built for.
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            request(activity, type);
        };
        return builder;
    }
}
