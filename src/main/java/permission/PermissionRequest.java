/*
 * Immutable apart from the dialog: the Builder collects the parts, build() copies the permission
 * array, and PermissionHelper.requestPermissions reads everything once per call.
 */
package permission;

import android.app.Activity;

import customdialog.CustomDialog;

/**
 * A runtime permission request: the activity that asks, the request code its results come back
 * under, the permissions, and the dialog (a CustomDialog.Builder) that explains them when the
 * system says an explanation is due. The builder is read when the explanation shows, so its texts
 * may still be set after build().
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    /**
     * Shared, not copied: PermissionHelper writes default button texts and its listeners into this
     * same builder.
     */
    private final CustomDialog.Builder dialog;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        // An own copy, so changing the caller's array after build() does not change what is asked.
        this.permissions = builder.permissions.clone();
        this.dialog = builder.dialog;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // A fresh copy per call, so callers cannot alter the request through the returned array.
        return permissions.clone();
    }

    /** The explanation dialog; null asks without one. */
    public CustomDialog.Builder getDialog() {
        return dialog;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private CustomDialog.Builder dialog;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            // A null list becomes empty; such a request counts as fully granted, and an activity
            // with Callbacks hears onPermissionsGranted at once with an empty list.
            this.permissions = permissions == null ? new String[0] : permissions;
        }

        public Builder setDialog(CustomDialog.Builder dialog) {
            this.dialog = dialog;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
