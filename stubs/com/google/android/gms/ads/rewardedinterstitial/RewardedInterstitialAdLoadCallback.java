/*
 * Stand-in for the mobile ads SDK's load callback (com.google.android.gms.ads.rewardedinterstitial).
 */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Unlike the SDK's, extends no AdLoadCallback.
 */
public abstract class RewardedInterstitialAdLoadCallback {

    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
