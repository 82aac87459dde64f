package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "stand-in banner " + adUnitId + " " + adSize + ": no ad served");
    }
}
