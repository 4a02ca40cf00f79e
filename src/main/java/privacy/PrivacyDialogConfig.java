/*
 * Holds the policy's asset paths and web addresses; each setter returns the same instance, so
 * calls chain.
 */
package privacy;

/**
 * Where the privacy consent finds the policy it links to: an asset (and its Chinese variant) and,
 * in case the asset is missing, a web address.
 */
public class PrivacyDialogConfig {

    /**
     * PrivacyDialogHelper reads these fields directly when the policy link is tapped, so unset
     * fields are passed on as null.
     */
    String privacyAsset;
    String privacyAssetCn;
    String privacyUrl;
    String privacyUrlCn;

    public PrivacyDialogConfig setPrivacyAsset(String asset) {
        privacyAsset = asset;
        return this;
    }

    public PrivacyDialogConfig setPrivacyAssetCn(String asset) {
        privacyAssetCn = asset;
        return this;
    }

    public PrivacyDialogConfig setPrivacyUrl(String url) {
        privacyUrl = url;
        return this;
    }

    public PrivacyDialogConfig setPrivacyUrlCn(String url) {
        privacyUrlCn = url;
        return this;
    }
}
