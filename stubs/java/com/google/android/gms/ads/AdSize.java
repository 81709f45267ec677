/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads;

/** A banner size; only the standard banner is offered. */
public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
