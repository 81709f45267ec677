/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded interstitial ad. load always succeeds. show posts onAdShowedFullScreenContent, then
 * the reward ("coins", 1) to the reward listener, then onAdDismissedFullScreenContent, on the main
 * looper; the content callback is read at delivery time.
 */
public class RewardedInterstitialAd extends FullScreenAdStandIn {

    /** Test hook: the number of show calls on any rewarded interstitial ad. */
    public static int shows;

    private RewardedInterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedInterstitialAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new RewardedInterstitialAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        shows++;
        present(rewardListener);
    }
}
