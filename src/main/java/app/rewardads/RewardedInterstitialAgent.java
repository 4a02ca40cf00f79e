/*
 * Loads and shows a Google Mobile Ads rewarded interstitial for the AdAgent base class. loadAd
 * stores the loaded ad and reports success or failure to the inherited listener. showAd needs that
 * stored ad: it registers full-screen callbacks that report opening and closing, then shows the
 * ad. isRewardEarned answers afterwards whether the reward callback fired. destroy drops the ad
 * and detaches its callback.
 */
package app.rewardads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import adsupport.AdRequestHelper;

import util.Logger;

public class RewardedInterstitialAgent extends AdAgent {
    /**
     * This is null until loadAd's callback delivers an ad, and null again after destroy.
     */
    private RewardedInterstitialAd rewardedAd;
    // 1 once the ad is shown, 2 once the reward is earned
    private int adState = 0;

    protected RewardedInterstitialAgent(Context context, String order, String key) {
        super(context, order, key);
    }

    @Override
    protected boolean showAd(Activity activity) {
        if(Logger.DEBUG)  Log.e("RewardAdAgent", "showAd:11111");
        if (rewardedAd == null || activity == null) {
            return false;
        }
        if (Logger.DEBUG)  Log.e("RewardAdAgent", "showAd:2222");
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A failure to show is reported as a close, so the caller's close handling runs
                // whether or not the ad appeared.
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // adState is set before onAdOpened, so the listener already sees the shown state.
                adState = 1;
                listener.onAdOpened();
            }
        });
        // Earning the reward only sets adState to 2; listener is not told here, and the caller
        // reads it through isRewardEarned when the ad closes.
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (Logger.DEBUG)  Log.e("RewardAdAgent", "onUserEarnedReward:");
                adState = 2;
            }
        });
        return true;
    }

    /** Whether the user earned the reward of the ad last shown; read it when the ad closes. */
    public boolean isRewardEarned() {
        return adState == 2;
    }

    @Override
    public int getAdType() {
        return 7;
    }

    @Override
    protected void loadAd(String adUnitId) {
        // Loading is asynchronous, and the request comes from AdRequestHelper. Each successful
        // load replaces rewardedAd with the newest ad.
        RewardedInterstitialAd.load(getContext(), adUnitId, AdRequestHelper.createAdRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                super.onAdLoaded(rewardedInterstitialAd);
                // The ad is stored before the listener is notified, so the listener can call
                // showAd from onAdLoaded.
                rewardedAd = rewardedInterstitialAd;
                listener.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError);
            }
        });
        // This log line runs right after the load request, before either callback has fired.
        if(Logger.DEBUG)  Log.v("RewardAdAgent","loadAdByOrder:"+toString());
    }

    @Override
    protected void destroy() {
        if (rewardedAd != null) {
            // The callback is cleared so the dropped ad can no longer call the listener.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }
}
