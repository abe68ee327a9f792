/*
 * Keeps one lazily created ad object per format and ad unit id, and routes the app's ad calls to
 * it. Every public method gets its provider through getAd, which looks up the unit's id for the
 * format, returns null for an empty id, and caches the new object in adCache so that later calls
 * reuse its loaded state. A call with a null unit acts on a fixed list instead: preload, isReady
 * and tryShow use initializedUnits, and preloadNative uses nativeUnits. Callers preload first,
 * then check isReady or call tryShow, which shows only a loaded ad.
 */
package com.ralvovio.demo.utils.adv

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import rx.functions.Action0
import com.ralvovio.demo.BannerAd
import com.ralvovio.demo.IncentiveAd
import com.ralvovio.demo.InitializedAd
import com.ralvovio.demo.NativeAdLoader
import rx.Observable
import com.ralvovio.demo.SplashAd

object AdManager {

    /**
     * Outer key is the format; inner key is the ad unit id, not the screen, so screens that
     * resolve to the same id share one provider built for whichever screen asked first. It is a
     * plain HashMap with no locking.
     */
    private val adCache = HashMap<AdFormat, MutableMap<String, AdProvider<*>>>()
    private val nativeUnits = arrayListOf(AdScreen.Connect, AdScreen.ConnectTest, AdScreen.Lines)
    /**
     * Order matters: tryShow with no unit shows the first ready ad, checking Connect before
     * Splash.
     */
    private val initializedUnits = arrayListOf(AdScreen.Connect, AdScreen.Splash)
    private val linesUnits = arrayListOf(AdScreen.Lines)

    /**
     * Returns false when the unit has no splash ad, and otherwise whatever the splash ad's showAd
     * returns.
     */
    fun show(context: Activity, unit: AdScreen = AdScreen.Splash, dismissAction: Action0): Boolean {
        return getAd<SplashAd>(AdFormat.Splash, unit)?.showAd(context, dismissAction) ?: false
    }

    /**
     * A null unit loads every screen in nativeUnits; a screen with no native id is skipped because
     * getAd returns null.
     */
    fun preloadNative(context: Context, unit: AdScreen?) {
        if (unit != null) {
            getAd<NativeAdLoader>(AdFormat.Native, unit)?.loadAd(context)
        } else {
            nativeUnits.forEach { unit ->
                getAd<NativeAdLoader>(AdFormat.Native, unit)?.loadAd(context)
            }
        }
    }

    /**
     * Returns null when the unit has no native ad.
     */
    fun createNativeController(activity: Activity, unit: AdScreen, adView: UnifiedNativeAdView): NativeAdLoader.Controller? {
        return getAd<NativeAdLoader>(AdFormat.Native, unit)?.attachController(activity, adView)
    }

    /**
     * A null unit loads every screen in initializedUnits.
     */
    fun preload(context: Context, unit: AdScreen?) {
        if (unit != null) {
            getAd<InitializedAd>(AdFormat.Initialized, unit)?.loadAd(context)
        } else {
            initializedUnits.forEach { unit ->
                getAd<InitializedAd>(AdFormat.Initialized, unit)?.loadAd(context)
            }
        }
    }

    /**
     * Returns null when the unit has no interstitial; otherwise it returns the Observable from the
     * cached provider's load.
     */
    fun loadInterstitial(context: Context, unit: AdScreen): Observable<InterstitialAd>? {
        return getAd<InitializedAd>(AdFormat.Initialized, unit)?.load(context)
    }

    /**
     * With a unit, only that unit counts. With null, the result is true as soon as any unit in
     * initializedUnits reports isLoaded. A unit without an ad counts as not ready.
     */
    fun isReady(unit: AdScreen?): Boolean {
        if (unit != null) {
            getAd<InitializedAd>(AdFormat.Initialized, unit)?.let {
                if (it.isLoaded) {
                    return true
                }
            }
        } else {
            initializedUnits.forEach { unit ->
                getAd<InitializedAd>(AdFormat.Initialized, unit)?.let {
                    if (it.isLoaded) {
                        return true
                    }
                }
            }
        }
        return false
    }

    // Shows the interstitial of the given unit, or of the first ready unit when none is given
    fun tryShow(activity: Activity, unit: AdScreen?): Boolean {
        // If the unit is not ready, nothing is shown and the call falls through to false.
        if (unit != null) {
            if (isReady(unit)) {
                return getAd<InitializedAd>(AdFormat.Initialized, unit)?.showAd(activity) ?: false
            }
        } else {
            initializedUnits.forEach { unit ->
                getAd<InitializedAd>(AdFormat.Initialized, unit)?.let {
                    if (it.isLoaded) {
                        // This fetches the provider again from the cache, which gives the same
                        // instance that was just checked.
                        return getAd<InitializedAd>(AdFormat.Initialized, unit)?.showAd(activity) ?: false
                    }
                }
            }
        }
        return false
    }

    // Returns the cached ad of the given format for the unit, creating it on first use
    @Suppress("UNCHECKED_CAST")
    private fun <T : AdProvider<*>> getAd(format: AdFormat, unit: AdScreen): T? {
        if (adCache[format] == null) {
            adCache[format] = HashMap()
        }
        val ad = when (format) {
            AdFormat.Banner -> BannerAd.getAdUnitId(unit)
            AdFormat.Incentive -> IncentiveAd.getAdUnitId(unit)
            AdFormat.Initialized -> InitializedAd.getAdUnitId(unit)
            AdFormat.Native -> NativeAdLoader.getUnitId(unit)
            AdFormat.Splash -> SplashAd.getAdUnitId(unit)
        }
        // A unit with an empty id has no ad
        if (ad != null && ad.isEmpty()) {
            return null
        }
        val ads = adCache[format]!!
        if (ads[ad] == null) {
            ads[ad!!] = when (format) {
                AdFormat.Banner -> BannerAd(unit)
                AdFormat.Incentive -> IncentiveAd(unit)
                AdFormat.Initialized -> InitializedAd(unit)
                AdFormat.Native -> NativeAdLoader(unit)
                AdFormat.Splash -> SplashAd(unit)
            }
        }
        return ads[ad] as T
    }
}
