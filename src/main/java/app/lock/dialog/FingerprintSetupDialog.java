/*
 * Full-screen fragment dialog for two-step fingerprint setup: having a fingerprint enrolled, and
 * switching the feature on. Two image views act as checkboxes through their selected state.
 * refreshState makes fingerprintCheck mirror FingerprintManager's enrollment result, while the
 * user toggles openCheck. updateConfirmText changes the confirm label to OK once both are
 * selected, and onDismiss stores "save_fingerprint_model" as true only in that case. refreshState
 * relies on the views that createDialogView assigns, so it must not be called before the view
 * exists.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.prisario.lock.activity.base.BaseLockActivity;

import app.applock.AppLockPreferences;
import app.applock.FingerprintSettingsHelper;
import fragment.BaseDialogFragment;
import app.dialog.ButtonBinder;
import app.dialog.ButtonConfig;
import fingerprint.FingerprintManager;

import locker.app.safe.applocker.R;

public class FingerprintSetupDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {

    private AppCompatImageView permissionIcon;
    private AppCompatImageView fingerprintCheck;
    private AppCompatImageView openCheck;
    private TextView confirmButton;

    /**
     * Looks up the fragment by the same simple-name tag that show uses, and returns null when no
     * such fragment is attached.
     */
    public static Fragment findExisting(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(FingerprintSetupDialog.class.getSimpleName());
    }

    public static void show(AppCompatActivity activity, DialogInterface.OnDismissListener dismissListener) {
        FingerprintSetupDialog fragment = new FingerprintSetupDialog();
        fragment.setDismissListener(dismissListener);
        fragment.setArguments(new Bundle());
        fragment.show(activity.getSupportFragmentManager(), FingerprintSetupDialog.class.getSimpleName());
    }

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
        refreshState();
        frameLayout.addView(view);
        return frameLayout;
    }

    /**
     * Reads the enrollment state fresh on each call. openCheck is not touched, so the user's
     * toggle survives a refresh.
     */
    public void refreshState() {
        permissionIcon.setSelected(FingerprintManager.getInstance().hasEnrolledFingerprints());
        fingerprintCheck.setSelected(FingerprintManager.getInstance().hasEnrolledFingerprints());
        updateConfirmText();
    }

    public void updateConfirmText() {
        confirmButton.setText(fingerprintCheck.isSelected() && openCheck.isSelected()
                ? R.string.ok : R.string.dialog_permission_set);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The enrollment row opens system settings only when nothing is enrolled; once a
        // fingerprint is enrolled, the tap does nothing.
        if (id == R.id.entry_fingerprint_layout) {
            if (FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                return;
            }
            FingerprintSettingsHelper.openFingerprintSettings(activity);
            return;
        }
        if (id != R.id.open_fingerprint_layout) {
            // Confirm works as a next-step button. With no enrollment it opens settings; with
            // enrollment but the switch off, it turns the switch on. Only when both are on does it
            // fall through to dismiss, like cancel.
            if (id == R.id.dialog_bottom_button_confirm) {
                if (!fingerprintCheck.isSelected()) {
                    FingerprintSettingsHelper.openFingerprintSettings(activity);
                    return;
                } else if (!openCheck.isSelected()) {
                    openCheck.setSelected(true);
                    updateConfirmText();
                    return;
                }
            } else if (id != R.id.dialog_bottom_button_cancel) {
                // Any id other than the handled rows and the two buttons is ignored.
                return;
            }
            dismiss();
            return;
        }
        // The open row toggles the switch in both directions and refreshes the confirm label.
        openCheck.setSelected(!openCheck.isSelected());
        updateConfirmText();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal, including cancel and back press, so the check uses
        // whatever state the two views hold at that moment. The preference is written before
        // super.onDismiss runs.
        if (fingerprintCheck.isSelected() && openCheck.isSelected()) {
            AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", true);
        }
        super.onDismiss(dialog);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
