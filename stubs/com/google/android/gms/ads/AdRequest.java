/*
 * Stand-in for the mobile ads SDK (com.google.android.gms.ads), which is not rebuilt here: an ad
 * request carries nothing, and every load through this stand-in ends in "no fill".
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The SDK's error code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Takes no targeting, unlike the SDK's builder.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
