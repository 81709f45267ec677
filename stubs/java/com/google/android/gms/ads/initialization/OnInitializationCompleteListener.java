/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.initialization;

/** Told when MobileAds.initialize has completed. */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
