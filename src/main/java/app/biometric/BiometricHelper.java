/*
 * Wraps the platform BiometricManager and BiometricPrompt behind a lazily created singleton. Every
 * check funnels through canAuthenticate, which reports "no hardware" on old systems, so
 * isSupported and hasBiometric need no version checks of their own. isEnabled adds the user's
 * stored switch. authenticate shows the prompt only when a biometric is usable and maps the
 * prompt's outcomes onto the FingerprintCallback methods the fingerprint path also uses.
 */
package app.biometric;

import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import app.applock.AppLockPreferences;
import fingerprint.FingerprintCallback;
import locker.app.safe.applocker.R;
import util.ActivityStack;

/**
 * Face (or other biometric) unlock through the system's biometric prompt, Android 10+: whether the
 * device can do it, whether the user turned it on ("BiometricEnable"), and showing the prompt.
 */
public class BiometricHelper {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BiometricHelper instance;

    public static BiometricHelper getInstance() {
        if (instance == null) {
            synchronized (BiometricHelper.class) {
                if (instance == null) {
                    instance = new BiometricHelper();
                }
            }
        }
        return instance;
    }

    private int canAuthenticate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10 this class does not use the prompt, so biometrics are reported as
            // absent.
            return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        }
        Context context = ActivityStack.getInstance().getContext();
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        if (manager == null) {
            return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        }
        // From Android 11, weak biometrics are accepted so face unlock qualifies; earlier systems
        // only have the no-argument check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) : manager.canAuthenticate();
    }

    /** The device has biometric hardware (enrolled or not). */
    public boolean isSupported() {
        int result = canAuthenticate();
        // Results such as none enrolled still count as supported; only missing or unavailable
        // hardware does not.
        return result != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE && result != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    }

    /** A biometric is enrolled and usable now. */
    public boolean hasBiometric() {
        return canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** Biometric unlock is on and usable. */
    public boolean isEnabled() {
        // Both are required: with the switch on but no enrolled biometric, this returns false.
        return AppLockPreferences.getInstance().isBiometricEnabled() && hasBiometric();
    }

    /** Shows the system biometric prompt over activity; the result goes to callback. */
    public void authenticate(Activity activity, final FingerprintCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !hasBiometric()) {
            // Returns without any callback, so the caller must not wait for one here.
            return;
        }
        final String cancel = activity.getString(R.string.cancel);
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.face_unlock))
                .setNegativeButton(cancel, activity.getMainExecutor(), (dialog, which) -> callback.onFingerprintError(cancel))
                .build();
        // All callbacks run on the activity's main executor. The cancellation signal is not kept,
        // so the prompt ends only through the user or the system.
        prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onFingerprintSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // A face or finger that was not recognised; the prompt stays open and reports
                // reset, not error.
                callback.onFingerprintReset();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors such as lockout or dismissal pass on the system's message text.
                callback.onFingerprintError(String.valueOf(errString));
            }
        });
    }
}
