/*
 * Stand-in for the mobile ads SDK's full-screen callback (com.google.android.gms.ads).
 */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClicked, onAdImpression.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
