/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.initialization;

/** The result of MobileAds.initialize; it carries nothing in this stand-in. */
public interface InitializationStatus {}
