/*
 * Loads one RewardedAd that the loader keeps and reuses across subscriptions. The ad is created
 * lazily with the configured unit id. When it is already loaded, it is emitted at once; otherwise
 * a load request is sent, and its callback either emits the ad or signals an error.
 */
package com.ralvovio.demo

import android.content.Context
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdScreen
import rx.Observable
import rx.Subscriber

class IncentiveAd(unit: AdScreen) : AdLoaderBase<RewardedAd>(unit) {
    companion object AdmobRewardCompanion {
        /**
         * The unit argument is ignored, so every screen shares the Incentive key and its fallback.
         */
        fun getAdUnitId(unit: AdScreen): String {
            return SystemConfigManager.instance.getAdsUnitId(SystemConfigManager.Companion.AdsKey.Incentive, "YOUR_REWARDED_AD_UNIT_ID")
        }
    }

    override val type: AdFormat
        get() = AdFormat.Incentive

    /**
     * Kept after loading and never reset in this class, so later subscriptions get the same
     * instance.
     */
    var rewardedAd: RewardedAd? = null
    val unitId: String
        get() = getAdUnitId(unit)

    override fun load(context: Context, vararg obj: Any?): Observable<RewardedAd> {
        return Observable.create<RewardedAd>(object : Observable.OnSubscribe<RewardedAd> {
            override fun call(subscriber: Subscriber<in RewardedAd>) {
                // The context is used only on the first creation; later loads reuse the ad built
                // with that first context.
                if (rewardedAd == null) {
                    rewardedAd = RewardedAd(context, unitId)
                }
                // A loaded ad is emitted without another network request.
                if (rewardedAd!!.isLoaded) {
                    subscriber.onNext(rewardedAd)
                    subscriber.onCompleted()
                    return
                }
                DebugLog.debug(AdLoaderBase.tag, "loadRewardAds start ")
                buildRewardTag(context)
                val callback = object : RewardedAdLoadCallback() {
                    // Emits the stored instance, the same object that received the load request.
                    override fun onRewardedAdLoaded() {
                        subscriber.onNext(rewardedAd)
                        subscriber.onCompleted()
                        DebugLog.debug(AdLoaderBase.tag, "loadRewardAds success")
                    }

                    override fun onRewardedAdFailedToLoad(i: Int) {
                        // The failure code is only logged, and subscribers get a generic
                        // exception.
                        subscriber.onError(NullPointerException())
                        DebugLog.debug(AdLoaderBase.tag, "loadRewardAds error $i")
                    }
                }
                if (rewardedAd != null) {
                    rewardedAd!!.loadAd(buildAdRequest(), callback)
                }
            }
        })
    }

    /**
     * Every screen reads the same Incentive config value.
     */
    override val reloadInterval: Int
        get() = SystemConfigManager.instance.getAdsIntValue(SystemConfigManager.Companion.AdsKey.Incentive)
}
