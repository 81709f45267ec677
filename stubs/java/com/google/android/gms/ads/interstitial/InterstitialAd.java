/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

/**
 * An interstitial ad. load always succeeds. show posts onAdShowedFullScreenContent, then
 * onAdDismissedFullScreenContent, on the main looper, each to the callback set at delivery time.
 */
public class InterstitialAd extends FullScreenAdStandIn {

    /** Test hook: the number of show calls on any interstitial ad. */
    public static int shows;

    private InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        shows++;
        present(null);
    }
}
