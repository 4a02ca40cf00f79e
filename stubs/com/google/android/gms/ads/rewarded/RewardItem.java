/*
 * Stand-in for the mobile ads SDK's reward record (com.google.android.gms.ads.rewarded).
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
