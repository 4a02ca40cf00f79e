/*
 * Default empty bodies let an owner of a PasswordOperationView override only the routes it offers;
 * the interface keeps no state and needs no call order.
 */
package password;

/**
 * The escape routes of a PasswordOperationView: "forgot password", the fingerprint control and
 * leaving the recovery screen. Every method is optional.
 */
public interface OnForgetPasswordListener {

    default void onForgetPassword() {
    }

    default void onFingerprintClick() {
    }

    /** The user left the forgot-password step with the back control. */
    default void onCancel() {
    }
}
