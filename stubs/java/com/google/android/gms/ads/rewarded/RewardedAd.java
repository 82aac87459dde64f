package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: a load answers on the main
 * thread with an ad; show() then posts shown, the reward of REWARD_AMOUNT and dismissed.
 */
public class RewardedAd {
    public static final int REWARD_AMOUNT = 10;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            listener.onUserEarnedReward(new RewardItem(REWARD_AMOUNT));
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
