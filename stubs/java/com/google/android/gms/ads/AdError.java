/*
 * Part of a local stand-in for the Google Mobile Ads SDK (not the real SDK), used because that
 * SDK is not served here.
 */
package com.google.android.gms.ads;

/** An error with a code and a message. */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
