/*
 * Three callbacks for one session. Only success must be implemented, because reset and error have
 * empty defaults.
 */
package fingerprint;

/**
 * Hears one fingerprint (or biometric prompt) session.
 */
public interface FingerprintCallback {

    void onFingerprintSuccess();

    /** A finger was read but did not match; the session goes on. */
    default void onFingerprintReset() {
    }

    /** The session ended without a match (too many tries, sensor error, prompt dismissed). */
    default void onFingerprintError(String message) {
    }
}
