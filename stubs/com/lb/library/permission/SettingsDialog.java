// Stands in for the maker's separate base library (com.lb.library): its dialog that sends the user
// to the app's page in the system settings after a permission was denied for good. The dialog's
// look comes from the app's customdialog.CustomDialog.Builder, which the caller passes in.
package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import customdialog.CustomDialog;

/**
 * Explains that a permission is off and offers to open the app's details page in the system
 * settings (started for the request code, so the activity hears when the user comes back). The
 * builder is read when show() runs, so its texts may still be set after build().
 */
public class SettingsDialog {

    private final Activity activity;
    private final CustomDialog.Builder dialog;
    private final int requestCode;

    private SettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.dialog = builder.dialog != null ? builder.dialog : new CustomDialog.Builder();
        this.requestCode = builder.requestCode;
    }

    /**
     * Shows the dialog: the positive button opens the settings page, the negative one closes the
     * dialog. Buttons without a text get the platform's OK / Cancel.
     */
    public void show() {
        if (!CustomDialog.canShowIn(activity)) {
            return;
        }
        if (dialog.positiveText == null && dialog.confirmText == null) {
            dialog.positiveText = activity.getString(android.R.string.ok);
        }
        if (dialog.negativeText == null && dialog.cancelText == null) {
            dialog.negativeText = activity.getString(android.R.string.cancel);
        }
        // A positive listener the caller set (e.g. one opening a more precise settings page) runs
        // instead of the app's details page.
        final DialogInterface.OnClickListener own = dialog.positiveListener;
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (own != null) {
                    own.onClick(d, which);
                } else {
                    openSettings();
                }
            }
        };
        dialog.confirmListener = null;
        CustomDialog.show(activity, dialog);
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }

    public static class Builder {
        private final Activity activity;
        private CustomDialog.Builder dialog;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The dialog's look and texts. */
        public Builder setDialog(CustomDialog.Builder dialog) {
            this.dialog = dialog;
            return this;
        }

        /** The request code the settings page is started for. */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
