package com.google.android.gms.ads;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
