package com.google.android.gms.ads;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
