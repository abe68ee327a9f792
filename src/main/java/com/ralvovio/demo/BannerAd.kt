/*
 * Loads a banner into an AdView that the caller passes as the first vararg and emits that same
 * view when loading ends. Load state is stored on the view's own tags: a success marker and a
 * count of successful loads. A banner that already loaded is emitted again at once, and a new
 * network request is made only when the count is a multiple of the configured refresh rate. Unit
 * ids and the reload interval come from SystemConfigManager for some screens, with fixed defaults
 * otherwise.
 */
package com.ralvovio.demo

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdScreen
import rx.Observable
import rx.Subscriber

class BannerAd(unit: AdScreen) : AdLoaderBase<AdView>(unit) {
    companion object AdmobBannerCompanion {
        private val defaultUnitId: String
            get() {
                return "YOUR_BANNER_AD_UNIT_ID"
            }

        /**
         * Only Connect and Lines have config keys; each falls back to the default when config has
         * no value, and every other screen gets the default directly.
         */
        fun getAdUnitId(unit: AdScreen): String {
            return when (unit) {
                AdScreen.Connect -> SystemConfigManager.instance.getAdsUnitId(SystemConfigManager.Companion.AdsKey.BannerConnect, defaultUnitId)
                AdScreen.Lines -> SystemConfigManager.instance.getAdsUnitId(SystemConfigManager.Companion.AdsKey.BannerLines, defaultUnitId)
                else -> defaultUnitId
            }
        }
    }

    override val type: AdFormat
        get() = AdFormat.Banner

    override fun load(context: Context, vararg obj: Any?): Observable<AdView> {
        return Observable.create(object : Observable.OnSubscribe<AdView> {
            override fun call(subscriber: Subscriber<in AdView>) {
                DebugLog.debug(tag, "loadBannerAds start ")
                // Precondition: obj[0] must be a non-null AdView, or the cast throws inside the
                // subscription.
                val adView = obj[0]!! as AdView
                var runLoad = false
                // The marker is set only in onAdLoaded and is never cleared here, so after the
                // first success every later load goes through the refresh check.
                if (adView.getTag(ResourceIds.Id.text1) == "success") {
                    val loadCount = getLoadCount(adView)
                    // Example: with hz 3, a count of 3 or 6 reloads and a count of 4 re-emits the
                    // view unchanged. With hz 0 or below, a loaded banner never reloads.
                    val hz = SystemConfigManager.instance.adsViewRefreshHz
                    // an already loaded banner is reloaded on every hz-th check
                    if (hz > 0 && loadCount % hz == 0) {
                        runLoad = true
                    }
                    DebugLog.debug(tag, "loadBannerAd already success count:$loadCount reload:$runLoad")
                    if (!runLoad) {
                        subscriber.onNext(adView)
                        subscriber.onCompleted()
                        return
                    }
                }
                // The listener is replaced on each load, so callbacks reach only the most recent
                // subscriber.
                adView.adListener = object : AdListener() {
                    private val bannerTag: String = getBannerTag(adView)

                    override fun onAdLoaded() {
                        adView.setTag(ResourceIds.Id.text1, "success")
                        // The count goes up only on success, so the first success stores 1.
                        adView.setTag(R.id.banner_load_count, getLoadCount(adView) + 1)
                        adView.setVisibility(View.VISIBLE)
                        subscriber.onNext(adView)
                        subscriber.onCompleted()
                        DebugLog.debug(tag, "loadBannerAds success ")
                    }

                    override fun onAdFailedToLoad(i: Int) {
                        // The failure code appears only in the log, and subscribers see a generic
                        // exception.
                        subscriber.onError(NullPointerException())
                        DebugLog.debug(AdLoaderBase.tag, "loadBannerAd error $i")
                    }

                    // Clicks and opens both post the click event.
                    override fun onAdClicked() {
                        super.onAdClicked()
                        postAdClick(adView.context)
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        postAdClick(adView.context)
                    }
                }
                adView.loadAd(buildAdRequest())
            }
        })
    }

    /**
     * Returns 0 when the view has never loaded successfully.
     */
    private fun getLoadCount(saveTo: AdView): Int {
        var loadCount = 0
        if (saveTo.getTag(R.id.banner_load_count) != null) {
            loadCount = saveTo.getTag(R.id.banner_load_count) as Int
        }
        return loadCount
    }

    /**
     * Only Connect reads this from config; other screens keep the base value of 1.
     */
    override val reloadInterval: Int
        get() = when (unit) {
            AdScreen.Connect -> SystemConfigManager.instance.getAdsIntValue(SystemConfigManager.Companion.AdsKey.BannerConnect)
            else -> super.reloadInterval
        }
}
