/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Told when an interstitial ad has loaded. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {}
