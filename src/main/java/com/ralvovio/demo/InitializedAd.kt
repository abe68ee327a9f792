/*
 * Keeps a first-in, first-out queue of loaded interstitial ads for one screen. load adds a newly
 * loaded ad to the queue unless the queue already holds reloadInterval ads; in that case it emits
 * the oldest ad without a request. showAd removes and shows the oldest ad. When that ad is closed,
 * showAd starts another background load if the activity is a live ParentActivity, then runs an
 * optional AdAction. Unit ids and intervals come from SystemConfigManager for Connect and Splash
 * and fall back to defaults for other screens.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.ralvovio.demo.ui.ParentActivity
import com.ralvovio.demo.utils.adv.AdAction
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdScreen
import rx.Observable
import rx.Subscriber

class InitializedAd(unit: AdScreen) : AdLoaderBase<InterstitialAd>(unit) {
    companion object AdmobInterstitialCompanion {
        private val defaultUnitId: String
            get() {
                return "YOUR_INTERSTITIAL_AD_UNIT_ID"
            }

        /**
         * Connect and Splash use their own config keys with the default as fallback; other screens
         * use the default directly.
         */
        fun getAdUnitId(unit: AdScreen): String {
            return when (unit) {
                AdScreen.Connect -> SystemConfigManager.instance.getAdsUnitId(SystemConfigManager.Companion.AdsKey.InitializedConnect, defaultUnitId)
                AdScreen.Splash -> SystemConfigManager.instance.getAdsUnitId(SystemConfigManager.Companion.AdsKey.InitializedSplash, defaultUnitId)
                else -> defaultUnitId
            }
        }
    }

    override val type: AdFormat
        get() = AdFormat.Initialized

    val unitId: String
        get() = getAdUnitId(unit)
    /**
     * Index 0 is the oldest ad. Ads are added only in onAdLoaded and removed only by showAd.
     */
    private val ads = ArrayList<InterstitialAd>()

    val isLoaded: Boolean
        get() = ads.size > 0

    override fun load(context: Context, vararg obj: Any?): Observable<InterstitialAd> {
        // Checked when load is called, not when it is subscribed. Example: with reloadInterval 2
        // and two queued ads, the first is emitted and nothing is requested; with one queued ad,
        // another is requested, and success brings the queue to 2.
        if (ads.size >= reloadInterval) {
            return Observable.just(ads[0])
        }
        return Observable.create(object : Observable.OnSubscribe<InterstitialAd> {
            override fun call(subscriber: Subscriber<in InterstitialAd>) {
                // Each subscription creates and requests a separate ad, so two subscriptions can
                // add two ads.
                val interstitialAd = InterstitialAd(context)
                interstitialAd.adUnitId = unitId
                interstitialAd.adListener = object : AdListener() {
                    private val interstitialTag: String = buildInterstitialTag(context)
                    override fun onAdLoaded() {
                        // The ad is queued before it is emitted, so observers already see isLoaded
                        // as true.
                        ads.add(interstitialAd)
                        subscriber.onNext(interstitialAd)
                        subscriber.onCompleted()
                        DebugLog.debug(tag, "loadInterstitialAd success")
                    }

                    override fun onAdFailedToLoad(i: Int) {
                        subscriber.onError(NullPointerException())
                        DebugLog.debug(tag, "loadInterstitialAd error $i")
                    }
                }
                val adRequest = buildAdRequest()
                interstitialAd.loadAd(adRequest)
                DebugLog.debug(tag, "loadInterstitialAd start")
            }
        })
    }

    /**
     * Returns false and shows nothing when the queue is empty; otherwise the ad is consumed even
     * if its display later fails.
     */
    fun showAd(activity: Activity, vararg obj: Any?): Boolean {
        if (!isLoaded) {
            return false
        }
        val ad = ads.removeAt(0)
        // Replaces the listener set during load, so only these callbacks fire for the shown ad.
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                // The reload goes through loadAd, so its errors are swallowed, and it is skipped
                // for other activity types or a finishing or destroyed activity.
                if (activity is ParentActivity) {
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        DebugLog.debug(tag, "loadInterstitialAd closed & reload")
                        loadAd(activity)
                    }
                }
                // When extra arguments are given, obj[0] must be an AdAction. It runs on close
                // whether or not a reload happened.
                if (obj.isNotEmpty()) {
                    val listener = obj[0] as AdAction
                    listener.run()
                }
            }

            override fun onAdClicked() {
                super.onAdClicked()
                postAdClick(activity)
            }
        }
        ad.setImmersiveMode(true)
        ad.show()
        return true
    }

    /**
     * Only Connect and Splash read config; other screens keep the base value of 1, which caps the
     * queue at one ad.
     */
    override val reloadInterval: Int
        get() = when (unit) {
            AdScreen.Connect -> SystemConfigManager.instance.getAdsIntValue(SystemConfigManager.Companion.AdsKey.InitializedConnect)
            AdScreen.Splash -> SystemConfigManager.instance.getAdsIntValue(SystemConfigManager.Companion.AdsKey.InitializedSplash)
            else -> super.reloadInterval
        }
}
