/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads;

/** An ad request; it carries nothing in this stand-in. */
public class AdRequest {

    private AdRequest() {}

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
