/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

/**
 * An app open ad. load always succeeds. show posts onAdShowedFullScreenContent, then
 * onAdDismissedFullScreenContent, on the main looper, each to the callback set at delivery time.
 */
public class AppOpenAd extends FullScreenAdStandIn {

    /** Test hook: the number of show calls on any app open ad. */
    public static int shows;

    private AppOpenAd() {}

    public static void load(Context context, String adUnitId, AdRequest request,
            AppOpenAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
    }

    public void show(Activity activity) {
        shows++;
        present(null);
    }

    /** Told when an app open ad has loaded. */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {}
}
