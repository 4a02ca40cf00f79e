/*
 * Popup that offers biometric unlock, with its description and buttons chosen by whether
 * BiometricHelper reports biometrics on the device. When DialogFactory.isPopupStyle is set, the
 * dialog options switch to full screen. With biometrics, the left button opens fingerprint
 * settings and the right one turns biometric unlock on in AppLockPreferences. Without biometrics,
 * the left button only closes and the right one opens settings. Either button then closes all
 * managed dialogs.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.applock.AppLockPreferences;
import app.applock.FingerprintSettingsHelper;
import app.applock.PopupDialogs;
import app.biometric.BiometricHelper;
import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import app.ui.DialogFactory;

import locker.app.safe.applocker.R;

public class BiometricDialog implements View.OnClickListener {

    private final DialogManager dialog;
    private final boolean hasBiometric;
    private final AppCompatActivity activity;

    public BiometricDialog(AppCompatActivity activity) {
        this.activity = activity;
        DialogConfig options = new DefaultDialogOptions(activity);
        if (DialogFactory.isPopupStyle) {
            options.setFullScreen(true);
        }
        CustomDialog.Builder builder = PopupDialogs.createPopupWithOptions(activity, options);
        builder.contentView = View.inflate(activity, R.layout.dialog_biometric, null);
        // The flag is read once and stored, so onClick acts on the same answer that chose the
        // texts and colours, even if settings change while the dialog is open.
        hasBiometric = BiometricHelper.getInstance().hasBiometric();
        ((AppCompatImageView) builder.contentView.findViewById(R.id.icon)).setImageResource(R.drawable.dialog_image_biometric);
        ((TextView) builder.contentView.findViewById(R.id.title)).setText(R.string.face_unlock);
        ((TextView) builder.contentView.findViewById(R.id.describe)).setText(hasBiometric ? R.string.biometric_has_describe : R.string.biometric_non_describe);
        TextView leftButtonTv = builder.contentView.findViewById(R.id.button_left);
        leftButtonTv.setText(hasBiometric ? R.string.set : R.string.cancel);
        // The left button is filled when biometrics exist and hollow otherwise, so the styling
        // follows the same flag as its label.
        leftButtonTv.setTextColor(activity.getResources().getColor(hasBiometric ? R.color.white : R.color.dialog_content_color_3));
        leftButtonTv.setBackgroundResource(hasBiometric ? R.drawable.application_button_selector : R.drawable.application_button_hollow_selector_4);
        leftButtonTv.setOnClickListener(this);
        TextView rightButtonTv = builder.contentView.findViewById(R.id.button_right);
        rightButtonTv.setText(hasBiometric ? R.string.enabled : R.string.set);
        rightButtonTv.setOnClickListener(this);
        dialog = CustomDialog.create(activity, builder);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        dialog.setOnDismissListener(dismissListener);
    }

    public void show() {
        dialog.show();
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_left) {
            if (hasBiometric) {
                // Both paths that open settings pass request code 40827, so a result handler can
                // treat them alike.
                FingerprintSettingsHelper.openFingerprintSettingsForResult(activity, 40827);
            }
            // Every managed dialog is dismissed right after settings are launched, not only this
            // one.
            DialogManager.dismissAll();
        } else if (id == R.id.button_right) {
            if (hasBiometric) {
                AppLockPreferences.getInstance().setBiometricEnabled(true);
            } else {
                FingerprintSettingsHelper.openFingerprintSettingsForResult(activity, 40827);
            }
            DialogManager.dismissAll();
        }
    }
}
