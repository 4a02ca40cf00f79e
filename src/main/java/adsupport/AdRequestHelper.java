/*
 * Builds each ad request with the Mobile Ads builder's defaults, adding nothing to it.
 */
package adsupport;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests the app's ad agents send.
 */
public class AdRequestHelper {

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}
