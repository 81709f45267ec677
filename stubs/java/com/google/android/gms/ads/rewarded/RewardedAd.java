/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad. load always succeeds. show posts onAdShowedFullScreenContent, then the reward
 * ("coins", 1) to the reward listener, then onAdDismissedFullScreenContent, on the main looper;
 * the content callback is read at delivery time.
 */
public class RewardedAd extends FullScreenAdStandIn {

    /** Test hook: the number of show calls on any rewarded ad. */
    public static int shows;

    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        shows++;
        present(rewardListener);
    }
}
