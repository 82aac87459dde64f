package com.google.android.gms.ads.rewarded;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
