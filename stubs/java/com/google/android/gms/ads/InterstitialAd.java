/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls. No network; a load
 * reports loaded with an ad for the requested unit, a show reports shown and then dismissed. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** Units of the interstitials shown so far, in order: what a test reads to see that one was shown. */
    public static final java.util.List<String> shownUnits = new java.util.ArrayList<>();
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean immersiveMode;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Stored only; show ignores it.
     */
    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    /**
     * Loads even with no unit set, where the SDK throws.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /** Shows the ad: reports opened at once and closed when the ad's display time has passed. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        shownUnits.add(adUnitId);
        if (adListener != null) adListener.onAdOpened();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adListener != null) adListener.onAdClosed();
        }, com.google.android.gms.ads.appopen.AppOpenAd.DISPLAY_MILLIS);
    }
}
