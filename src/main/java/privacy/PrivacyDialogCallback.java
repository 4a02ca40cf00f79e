/*
 * Asked by the consent for the policy's location and told the user's answer.
 */
package privacy;

/**
 * What the privacy consent needs from its screen: where the policy is, and the user's answer.
 */
public interface PrivacyDialogCallback {

    PrivacyDialogConfig getConfig();

    void onRefused();

    void onAgreed();
}
