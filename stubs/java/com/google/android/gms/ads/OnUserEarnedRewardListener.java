package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** STAND-IN for Google Mobile Ads (AdMob), which no registry here serves: no ads are served. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
