/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads;

/** Banner and native ad events; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
