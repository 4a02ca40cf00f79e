/*
 * Same two-step fingerprint setup as FingerprintSetupDialog, built as a CustomDialog from
 * DialogManager rather than as a fragment. The constructor assembles everything: the options (full
 * screen when DialogFactory.isPopupStyle is set), layout, button binding, zero padding on every
 * side, the dialog and a WindowHelper attached to its window, ending with refreshState. show
 * displays the dialog and then lets the WindowHelper act on its window. Clicks close the dialog
 * through DialogManager, and onDismiss is where the preference is saved, the caller's listener is
 * called and the WindowHelper is detached.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.lock.activity.base.BaseLockActivity;

import app.applock.AppLockPreferences;
import app.applock.FingerprintSettingsHelper;
import app.applock.PopupDialogs;
import dialogconfig.DefaultDialogOptions;
import app.dialog.ButtonBinder;
import app.dialog.ButtonConfig;
import dialogconfig.DialogConfig;
import fingerprint.FingerprintManager;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import app.ui.DialogFactory;
import helper.WindowHelper;

import locker.app.safe.applocker.R;

public class FingerprintSetupHelper implements View.OnClickListener, DialogInterface.OnDismissListener {

    private final DialogManager dialog;
    /**
     * Attached to the dialog window during construction, shown alongside it in show, and detached
     * from the activity window in onDismiss. The cast requires the activity to be a
     * BaseLockActivity.
     */
    private final WindowHelper colorHelper;
    private final AppCompatImageView permissionIcon;
    private final AppCompatImageView fingerprintCheck;
    private final AppCompatImageView openCheck;
    private final TextView confirmButton;
    /**
     * Optional. It is set through setOnDismissListener and called from onDismiss.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private final AppCompatActivity activity;

    public FingerprintSetupHelper(AppCompatActivity activity) {
        this.activity = activity;
        DialogConfig dialogOptions = new DefaultDialogOptions(activity);
        // isPopupStyle is read only here, so changing it later does not affect a helper that
        // already exists.
        if (DialogFactory.isPopupStyle) {
            dialogOptions.setFullScreen(true);
        }
        CustomDialog.Builder dialogBuilder = PopupDialogs.createPopupWithOptions(activity, dialogOptions);
        View view = View.inflate(activity, R.layout.dialog_set_fingerprint, null);
        ButtonConfig options = new ButtonConfig().setLayout(R.layout.layout_dialog_button_lr)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.dialog_permission_set);
        ButtonBinder.bind(activity, view, options, this);
        view.findViewById(R.id.entry_fingerprint_layout).setOnClickListener(this);
        view.findViewById(R.id.open_fingerprint_layout).setOnClickListener(this);
        permissionIcon = view.findViewById(R.id.permission_icon);
        fingerprintCheck = view.findViewById(R.id.entry_fingerprint_cb);
        openCheck = view.findViewById(R.id.open_fingerprint_cb);
        confirmButton = view.findViewById(R.id.dialog_bottom_button_confirm);
        confirmButton.setOnClickListener(this);
        dialogBuilder.contentView = view;
        // The helper itself receives the dismissal, so it can save state before forwarding it to
        // dismissListener.
        dialogBuilder.onDismissListener = this;
        dialogBuilder.contentPadding = 0;
        dialogBuilder.contentPaddingLeft = 0;
        dialogBuilder.contentPaddingTop = 0;
        dialogBuilder.contentPaddingBottom = 0;
        dialogBuilder.contentPaddingRight = 0;
        dialog = CustomDialog.create(activity, dialogBuilder);
        colorHelper = new WindowHelper((BaseLockActivity) activity, Gravity.CENTER);
        colorHelper.attach(dialog.getWindow());
        refreshState();
    }

    public void refreshState() {
        permissionIcon.setSelected(FingerprintManager.getInstance().hasEnrolledFingerprints());
        fingerprintCheck.setSelected(FingerprintManager.getInstance().hasEnrolledFingerprints());
        updateConfirmText();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void updateConfirmText() {
        confirmButton.setText(fingerprintCheck.isSelected() && openCheck.isSelected()
                ? R.string.ok : R.string.dialog_permission_set);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /** Closes the dialog if it is the one on top. */
    public void dismiss() {
        if (dialog.isShowing()) {
            DialogManager.dismiss();
        }
    }

    public void show() {
        dialog.show();
        // colorHelper.show is called after dialog.show, with the window of the dialog that is now
        // shown.
        colorHelper.show(dialog.getWindow());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.entry_fingerprint_layout) {
            if (FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                return;
            }
            FingerprintSettingsHelper.openFingerprintSettings(activity);
            return;
        }

        if (id != R.id.open_fingerprint_layout) {
            // Same steps as FingerprintSetupDialog's confirm: open settings, then turn on the
            // switch, then close. Only the last step reaches dismissAll.
            if (id == R.id.dialog_bottom_button_confirm) {
                if (!fingerprintCheck.isSelected()) {
                    FingerprintSettingsHelper.openFingerprintSettings(activity);
                    return;
                }
                if (!openCheck.isSelected()) {
                    openCheck.setSelected(true);
                    updateConfirmText();
                    return;
                }
            } else {
                if (id != R.id.dialog_bottom_button_cancel) {
                    return;
                }
            }
            DialogManager.dismissAll();
            return;
        }
        openCheck.setSelected(!openCheck.isSelected());
        updateConfirmText();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Saving, forwarding to dismissListener and detaching colorHelper all happen only when
        // both checks are selected. A dismissal with either check unselected returns without any
        // of the three.
        if (fingerprintCheck.isSelected() && openCheck.isSelected()) {
            AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", true);
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
            colorHelper.detach(activity.getWindow());
        }
    }
}
