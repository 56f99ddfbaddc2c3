// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.rewarded): what a
// rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
