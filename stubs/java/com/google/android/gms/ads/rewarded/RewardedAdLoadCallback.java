/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Told when a rewarded ad has loaded. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {}
