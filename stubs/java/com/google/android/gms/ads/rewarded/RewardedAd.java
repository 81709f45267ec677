/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad. load always succeeds. show posts onAdShowedFullScreenContent, then the reward
 * ("coins", 1) to the reward listener, then onAdDismissedFullScreenContent, on the main looper;
 * the content callback is read at delivery time.
 */
public class RewardedAd {

    /** Test hook: the number of show calls on any rewarded ad. */
    public static int shows;

    private FullScreenContentCallback callback;

    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        shows++;
        post(() -> { if (callback != null) callback.onAdShowedFullScreenContent(); });
        post(() -> {
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem("coins", 1));
            }
        });
        post(() -> { if (callback != null) callback.onAdDismissedFullScreenContent(); });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
