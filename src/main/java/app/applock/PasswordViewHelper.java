/*
 * Configures the PasswordOperationView used to verify the password on the lock screen.
 * setupVerifyView sets the verify operation, wires input, fingerprint and forgot-password
 * listeners, sets toolbar and skin visibility, and then applies status-bar flags taken from the
 * current style. Input changes, resets and leftover input after a check all report activity to
 * InputTracker. onPasswordReset switches the style and then applies the flags again.
 * showPasswordVerify opens theme settings only when background start is allowed, and otherwise
 * shows a tip.
 */
package app.applock;

import android.content.Context;
import android.view.View;

import com.prisario.lock.activity.ALPasswordActivityExternal;
import com.prisario.lock.view.PasswordOperationView;

import app.lock.LockScreenController;
import org.greenrobot.eventbus.EventBus;
import event.FingerprintUnlockEvent;
import input.InputTracker;
import locker.app.safe.applocker.R;
import password.OnForgetPasswordListener;
import password.OnInputPasswordListener;
import fingerprint.FingerprintManager;

public class PasswordViewHelper {
    private final Context context;

    public PasswordViewHelper(Context context) {
        this.context = context;
    }

    public static void showPasswordVerify(Context context, PasswordOperationView passwordView) {
        if (VipManager.hasBackgroundStartPermission()) {
            AppConfig.openThemeSettings(context, true, passwordView.getPasswordType());
        } else {
            LockScreenController.getInstance().showTip(R.string.background_permission_toast);
        }
    }

    /**
     * True when the locked package is one of the listed com.prisario.alg names. The skin control
     * is hidden for these.
     */
    private boolean isExcludedScreen() {
        // Each check calls equals on the constant, so a null package matches nothing and the skin
        // control stays visible.
        String pkg = LockScreenController.getInstance().getLockedPackage();
        return "com.prisario.alg.recent".equals(pkg)
                || "com.prisario.alg.sync".equals(pkg)
                || "com.prisario.alg.bluetooth".equals(pkg)
                || "com.prisario.alg.AppInfoPage".equals(pkg)
                || "com.prisario.alg.UsbConnection".equals(pkg)
                || "com.prisario.alg.NewAppAutoLock".equals(pkg);
    }

    public void setupVerifyView(PasswordOperationView passwordView, PasswordOperationView.OperationCallback callback) {
        passwordView.setNeedStyle(true);
        passwordView.setOperation("verify_password");
        passwordView.setShowFingerprint(true);
        passwordView.setOperationCallback(callback);
        // Only changes and resets notify InputTracker; deletions and completed input are left to
        // the view's operation callback.
        passwordView.setOnInputPasswordListener(new OnInputPasswordListener() {
            @Override
            public void onInputChanged(int length) {
                InputTracker.getInstance().notifyInput();
            }

            @Override
            public void onInputDeleted(int length) {
            }

            @Override
            public void onInputComplete(String password) {
            }

            @Override
            public void onInputReset() {
                InputTracker.getInstance().notifyInput();
            }
        });
        passwordView.setOnForgetPasswordListener(new OnForgetPasswordListener() {
            @Override
            public void onFingerprintClick() {
                // While FingerprintManager is listening, a fingerprint click is ignored. Otherwise
                // it posts the unlock event and shows a tip.
                if (FingerprintManager.getInstance().isListening()) {
                    return;
                }
                EventBus.getDefault().post(new FingerprintUnlockEvent());
                LockScreenController.getInstance().showTip(R.string.fingerprint_unlock_describe);
            }

            @Override
            public void onForgetPassword() {
                // Uses the helper's context, because inside the anonymous listener this refers to
                // the listener.
                ALPasswordActivityExternal.start(PasswordViewHelper.this.context, "forget_password");
            }
        });
        boolean showLogo = AppLockPreferences.getInstance().isDisplayAppLockerOnUnlock();
        // The logo follows the display-on-unlock preference. The title is INVISIBLE rather than
        // GONE, so it still takes up its space in the toolbar.
        passwordView.getToolbarImageLayout().setVisibility(showLogo ? View.VISIBLE : View.GONE);
        passwordView.getToolbarTitle().setVisibility(View.INVISIBLE);
        passwordView.setSkinVisibility(isExcludedScreen() ? View.GONE : View.VISIBLE);
        applyStatusBarStyle(passwordView);
    }

    /**
     * Refreshes the view after a check. If input remains, that counts as user activity for
     * InputTracker.
     */
    public void onPasswordChecked(PasswordOperationView passwordView) {
        passwordView.refresh();
        if (passwordView.hasInput()) {
            InputTracker.getInstance().notifyInput();
        }
    }

    public void applyStatusBarStyle(PasswordOperationView passwordView) {
        // Immersive flags; the light style also asks for dark status bar icons
        passwordView.setSystemUiVisibility(LockThemeManager.getStyleForPasswordModel(passwordView.getPasswordType()).getTone().equals("light") ? 13826 : 5890);
    }

    public void showHintPopup(View anchor) {
        // Shows the relock picker anchored to the given view, using this helper's context.
        PopupDialogs.showRelockPicker(context, anchor);
    }

    /**
     * Status bar flags follow the style, so they are applied again after switchStyle.
     */
    public void onPasswordReset(PasswordOperationView passwordView) {
        passwordView.switchStyle();
        applyStatusBarStyle(passwordView);
    }
}
