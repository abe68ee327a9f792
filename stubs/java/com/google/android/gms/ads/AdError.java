/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls. No network; a load
 * reports loaded with an ad for the requested unit, a show reports shown and then dismissed. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
