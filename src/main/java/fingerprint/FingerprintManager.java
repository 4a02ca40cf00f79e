/*
 * Wraps the platform fingerprint service in a lazily created singleton. Each check queries the
 * service afresh through the context held by ActivityStack. startListening cancels any earlier
 * session, then authenticates with a new CancellationSignal kept in signal. Each callback compares
 * against its own signal, so a replaced session cannot clear the current one. stopListening
 * cancels whatever signal is held.
 */
package fingerprint;

import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;

import app.applock.AppLockPreferences;
import util.ActivityStack;

/**
 * The fingerprint sensor: whether it exists and has fingers enrolled, whether the user turned
 * fingerprint unlock on ("save_fingerprint_model"), and one listening session at a time.
 */
public class FingerprintManager {
    /**
     * Volatile, and getInstance checks it twice around a lock, so racing threads still build one
     * instance.
     */
    private static volatile FingerprintManager instance;
    /**
     * The running session's signal; null means no session, which isListening reports.
     */
    private CancellationSignal signal;

    public static FingerprintManager getInstance() {
        if (instance == null) {
            synchronized (FingerprintManager.class) {
                if (instance == null) {
                    instance = new FingerprintManager();
                }
            }
        }
        return instance;
    }

    private android.hardware.fingerprint.FingerprintManager sensor() {
        // Before API 23 there is no fingerprint service, so every check below returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Context context = ActivityStack.getInstance().getContext();
        return (android.hardware.fingerprint.FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /** The device has a fingerprint sensor. */
    public boolean isAvailable() {
        android.hardware.fingerprint.FingerprintManager sensor = sensor();
        return sensor != null && sensor.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        android.hardware.fingerprint.FingerprintManager sensor = sensor();
        // Asks for hardware first, so a device without a sensor gives false before fingers are
        // queried.
        return sensor != null && sensor.isHardwareDetected() && sensor.hasEnrolledFingerprints();
    }

    /** Fingerprint unlock is on and a finger is enrolled. */
    public boolean isEnabled() {
        return AppLockPreferences.getInstance().getBoolean("save_fingerprint_model", false) && hasEnrolledFingerprints();
    }

    public boolean isListening() {
        return signal != null;
    }

    /** Starts a session for callback, ending any earlier one; does nothing without an enrolled finger. */
    public void startListening(final FingerprintCallback callback) {
        // Cancels first, so two sessions never run at once. The old session's error callback then
        // sees its cancelled signal and stays silent.
        stopListening();
        if (!hasEnrolledFingerprints()) {
            return;
        }
        final CancellationSignal session = new CancellationSignal();
        // Kept in the field and in a final local, so each callback can tell whether it still
        // belongs to the current session.
        signal = session;
        sensor().authenticate(null, session, 0, new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                // Clears the field before telling the callback, so a callback that starts a new
                // session is not undone by this end.
                end(session);
                callback.onFingerprintSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger leaves signal set, and the session keeps listening.
                callback.onFingerprintReset();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A session cancelled by stopListening reports nothing.
                if (!session.isCanceled()) {
                    end(session);
                    callback.onFingerprintError(String.valueOf(errString));
                }
            }
        }, null);
    }

    private void end(CancellationSignal session) {
        // Clears only while this session is still current, so a stale session ending late leaves a
        // newer signal alone.
        if (signal == session) {
            signal = null;
        }
    }

    public void stopListening() {
        if (signal != null) {
            // Cancels before nulling. The platform then reports a cancellation error, which the
            // session's isCanceled check swallows.
            signal.cancel();
            signal = null;
        }
    }
}
