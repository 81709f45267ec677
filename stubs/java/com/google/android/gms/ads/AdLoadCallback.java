/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads;

/** Base of the full-screen load callbacks; every method does nothing unless overridden. */
public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
