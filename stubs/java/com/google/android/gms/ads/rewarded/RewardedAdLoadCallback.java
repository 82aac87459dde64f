package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
