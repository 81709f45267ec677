/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Receives the reward of a rewarded or rewarded interstitial ad. */
public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem reward);
}
