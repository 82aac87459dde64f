package com.google.android.gms.ads;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
