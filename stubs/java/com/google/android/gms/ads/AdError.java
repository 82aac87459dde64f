package com.google.android.gms.ads;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
