/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * What the stand-in's full-screen formats share: their content callback, and a show that posts
 * onAdShowedFullScreenContent, the reward ("coins", 1) for rewarded formats, then
 * onAdDismissedFullScreenContent on the main looper, each to the callback set at delivery time.
 */
public abstract class FullScreenAdStandIn {

    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad; rewardListener is null for formats without a reward. */
    protected void present(OnUserEarnedRewardListener rewardListener) {
        post(() -> { if (callback != null) callback.onAdShowedFullScreenContent(); });
        if (rewardListener != null) {
            post(() -> rewardListener.onUserEarnedReward(new RewardItem("coins", 1)));
        }
        post(() -> { if (callback != null) callback.onAdDismissedFullScreenContent(); });
    }

    /** Delivers on the main looper, not inside the call, as the real SDK does. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
