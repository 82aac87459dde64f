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

    /** A banner is as high as its ad size, and as wide as it is offered. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "stand-in banner " + adUnitId + " " + adSize + ": no ad served");
    }
}
