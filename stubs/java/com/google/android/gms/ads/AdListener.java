/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls. No network; a load
 * reports loaded with an ad for the requested unit, a show reports shown and then dismissed. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
