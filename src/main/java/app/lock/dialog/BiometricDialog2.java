/*
 * Shows a full-screen, cancelable dialog about biometric unlock whose text and button actions
 * depend on whether BiometricHelper reports a biometric. createDialogView reads that result once
 * into faceUnlockEnabled, and onClick reuses the stored value, so both buttons act on the state
 * seen when the view was built. With a biometric present, the right button turns the preference on
 * and the left button opens fingerprint settings. Without one, the right button opens settings and
 * the left button only closes the dialog.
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

import com.prisario.lock.activity.base.BaseLockActivity;

import app.applock.AppLockPreferences;
import app.applock.FingerprintSettingsHelper;
import fragment.BaseDialogFragment;
import app.biometric.BiometricHelper;
import app.ui.DialogFactory;
import app.util.DensityUtil;

import locker.app.safe.applocker.R;

public class BiometricDialog2 extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {
    /**
     * Set in createDialogView and read by onClick, so it stays false until the view has been
     * created.
     */
    private boolean faceUnlockEnabled;

    /**
     * The fragment gets an empty arguments bundle, and its simple class name serves as the
     * fragment tag.
     */
    public static void show(AppCompatActivity activity, DialogInterface.OnDismissListener dismissListener) {
        BiometricDialog2 fragment = new BiometricDialog2();
        fragment.setDismissListener(dismissListener);
        fragment.setArguments(new Bundle());
        fragment.show(activity.getSupportFragmentManager(), BiometricDialog2.class.getSimpleName());
    }

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        faceUnlockEnabled = BiometricHelper.getInstance().hasBiometric();
        FrameLayout frameLayout = new FrameLayout(activity);
        // 24 dp converted to pixels pads the left, right and bottom sides, while the top padding
        // comes from DialogFactory.
        int margin = DensityUtil.dp2px(activity, 24.0F);
        frameLayout.setPadding(margin, DialogFactory.getTopPadding(), margin, margin);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View view = View.inflate(activity, R.layout.dialog_biometric, null);
        ((AppCompatImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.dialog_image_biometric);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.face_unlock);
        ((TextView) view.findViewById(R.id.describe)).setText(faceUnlockEnabled ?
                R.string.biometric_has_describe : R.string.biometric_non_describe);
        TextView buttonLeft = view.findViewById(R.id.button_left);
        // With a biometric, the left button is a filled "set" action; without one, it is a hollow
        // cancel button in the content colour.
        buttonLeft.setText(faceUnlockEnabled ? R.string.set : R.string.cancel);
        buttonLeft.setTextColor(activity.getResources().getColor(
                faceUnlockEnabled ? R.color.white : R.color.dialog_content_color_3));
        buttonLeft.setBackgroundResource(faceUnlockEnabled ?
                R.drawable.application_button_selector : R.drawable.application_button_hollow_selector_4);
        buttonLeft.setOnClickListener(this);
        TextView buttonRight = view.findViewById(R.id.button_right);
        buttonRight.setText(faceUnlockEnabled ? R.string.enabled : R.string.set);
        buttonRight.setOnClickListener(this);
        frameLayout.addView(view);
        return frameLayout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_left) {
            if (faceUnlockEnabled) {
                // Both settings paths pass the same code, 40827, and every branch ends by
                // dismissing.
                FingerprintSettingsHelper.openFingerprintSettingsForResult(activity, 40827);
            }
            dismiss();
        } else if (id == R.id.button_right) {
            if (faceUnlockEnabled) {
                AppLockPreferences.getInstance().setBiometricEnabled(true);
            } else {
                FingerprintSettingsHelper.openFingerprintSettingsForResult(activity, 40827);
            }
            dismiss();
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
