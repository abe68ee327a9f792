/*
 * Base for ad loaders that each emit one ad object of type T through an Rx Observable. Subclasses
 * supply type and load, and the base adds the shared pieces they call: a fire-and-forget loadAd,
 * tag strings built from a context's class name, click reporting over RxBus and AdRequest
 * building. The unit screen given to the constructor is fixed for the loader's life and picks unit
 * ids and intervals in the subclasses.
 */
package com.ralvovio.demo

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdProvider
import com.ralvovio.demo.utils.adv.AdScreen
import rx.Observable

abstract class AdLoaderBase<T>(@get:JvmName("getUnitScreen") val unit: AdScreen) : AdProvider<T> {
    /**
     * Default of 1. Subclasses replace it with per-screen config values, and InitializedAd
     * compares it against the number of ads it holds.
     */
    open val reloadInterval: Int
        get() {
            return 1
        }

    /**
     * One tag is shared by every loader and cannot be reassigned from outside the companion.
     */
    companion object AdmobProviderCompanion {
        var tag: String = "AdmobProviders"
            private set
    }

    fun logTag() = tag

    open fun getUnit(): AdScreen = unit

    /**
     * Passes no extra arguments, turns any error into an empty completion and drops the emitted
     * ad, so only the side effects of load remain, such as InitializedAd filling its queue.
     */
    fun loadAd(context: Context) {
        load(context, *emptyArray<Any?>()).onErrorResumeNext(Observable.empty()).subscribe()
    }

    protected fun getBannerTag(adView: AdView): String {
        val context = adView.context
        return buildBannerTag(context)
    }

    protected fun buildBannerTag(context: Context): String {
        // For example, a context of class MainActivity yields "banner-MainActivity".
        return "banner-" + context::class.java.simpleName
    }

    protected fun buildInterstitialTag(context: Context?): String {
        // A null context yields "its-null" instead of throwing.
        return "its-" + (context?.let { it::class.java }?.simpleName ?: "null")
    }

    protected fun buildNativeTag(context: Context?): String {
        return "native-" + (context?.let { it::class.java }?.simpleName ?: "null")
    }

    protected fun buildRewardTag(context: Context?): String {
        return "reward-" + (context?.let { it::class.java }?.simpleName ?: "null")
    }

    /**
     * Subscribers registered on "ads_click" receive this loader's format and screen.
     */
    protected fun postAdClick(context: Context) {
        val event = Event(type, unit)
        RxBus.get().post("ads_click", event)
    }

    protected fun buildAdRequest(): AdRequest {
        // A new builder is made on every call, so each request is built fresh.
        val builder = AdRequest.Builder()
        // for testing.
        if (AppKeeper.instance.isTestMode()) {
            builder.addTestDevice("68BA303C27DABA5D401DD2431B0ED353")
                .addTestDevice("EE45BD824B0AC7AE11198836A82A3E2E")
                .addTestDevice("2A2B7063E94DAFDAE6D5945E4125C00C")
                .addTestDevice("B40340B45A85D4ECA1D706003829FA99")
                .addTestDevice("4D9EDAEEF4E7D5F1FC780E9B1C4693D9")
                .addTestDevice("AD4D92DCAE3685A0873726CEC4D39767")
                .addTestDevice("E78935C46E27586C5C75767176A4CB08")
                .addTestDevice("737454FFD2F495AFF0876F82B0B0DB20")
                .addTestDevice("BBFC1E5EA37B9872E71073AC4D562669")
                .addTestDevice("8BA3A6956825BC47F5A4A79E1A4E89E6")
        }
        return builder.build()
    }

    /**
     * Payload for the "ads_click" bus event.
     */
    data class Event(val type: AdFormat, val unit: AdScreen)
}
