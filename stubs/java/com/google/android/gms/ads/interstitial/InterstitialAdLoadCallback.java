package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
