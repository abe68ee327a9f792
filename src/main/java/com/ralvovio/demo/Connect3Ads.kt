/*
 * Runs the same connect-screen ad flow for MainConnectFragment3: preloading, native controller
 * start, stop and resume, and the three ways prepareConnected can show an interstitial. Unlike the
 * fragment-2 flow, the paths that show or preload ads return at once while isAdsAllowed is false,
 * and the native ad follows that same switch. This flow has no splash preload and no second
 * controller. The top-level controller and subscription are shared by all instances, so destroy
 * clears the controller and each displayConnectedAd call cancels earlier polling.
 */
package com.ralvovio.demo

import android.text.format.DateUtils
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ralvovio.connect.ConnectManager
import com.ralvovio.demo.ui.MainConnectFragment3
import com.ralvovio.demo.utils.adv.AdManager
import com.ralvovio.demo.utils.adv.AdScreen
import com.ralvovio.demo.utils.adv.AdsHelper
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

private var nativeController: NativeAdLoader.Controller? = null
private val tag = "ads-conn"
private var connectedSubscription: Subscription? = null


/**
 * Skipped when ads are not allowed. Forced calls resume the existing native ad and other calls
 * start it; both build the controller if it does not exist yet.
 */
private fun updateNativeAd(fragment: MainConnectFragment3, isForced: Boolean) {
    if (!isAdsAllowed)
        return

    val nativeAdManager = fragment.getNativeController()
    if (isForced)
        nativeAdManager?.resume()
    else
        nativeAdManager?.start()
}

/**
 * Tied to the same switch as the guards, so native ads load whenever ads are allowed at all.
 */
private val isNativeConnectFlagSet: Boolean
    get() = isAdsAllowed

private val isConnectSupported: Boolean
    get() = true

private fun MainConnectFragment3.showConnectAds() {
    if (!isAdsAllowed)
        return

    if (isConnectSupported)
        AdManager.preload(context!!, AdScreen.Connect)
    if (isNativeConnectFlagSet)
        AdManager.preloadNative(context!!, AdScreen.Connect)
}

fun MainConnectFragment3.prepare() {
    // Stops a leftover native ad even when ads are off. The deferred preload checks the switch
    // itself.
    nativeController?.stop()
    AdsHelper.runWhenConnected(Action0 { showConnectAds() })
}

fun MainConnectFragment3.resume() {
    showConnectAds()
    updateNativeAd(this, true)
}

fun MainConnectFragment3.pause() {
    nativeController?.stop()

}

fun MainConnectFragment3.destroy() {
    pause()
    // Dropped so that the next getNativeController call builds a controller over the new view.
    nativeController = null
}


private fun MainConnectFragment3.displayConnectedAd() {
    if (!isAdsAllowed)
        return

    // Cancels any earlier polling so that only the newest loop can show an ad.
    connectedSubscription?.unsubscribe()
    if (isFullFeatureEnabled) {
        DebugLog.debugDefault("displayConnectedAd delay " + SystemConfigManager.instance.adsConnectedFirst)
        // tries every second to show the connect interstitial
        connectedSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(SystemConfigManager.instance.adsConnectedFirst)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    DebugLog.debugDefault("displayConnectedAd ${it!!}")
                    // If adsConnectedFirst is 3, tries run at seconds 0, 1 and 2. A success
                    // unsubscribes to stop further shows.
                    if (AdManager.tryShow(activity!!, AdScreen.Connect)) {
                        DebugLog.debug(tag, "prepareConnected--- connected > 1 and displayed")
                        connectedSubscription?.unsubscribe()
                    }
                }, Connect3ErrorLogger)
    }
}

fun MainConnectFragment3.prepareConnected() {
    if (!isAdsAllowed)
        return

    DebugLog.debug(tag, "prepareConnected--- start")
    // A loaded interstitial is shown at once. If tryShow fails, the code falls through to the
    // paths below.
    if (isFullFeatureEnabled && AdManager.isReady(AdScreen.Connect))
        if (AdManager.tryShow(activity!!, AdScreen.Connect)) {
            DebugLog.debug(tag, "prepareConnected--- ready and displayed")
            return
        }
    // Several lines defer only the preload and the native start while polling begins now. A single
    // line defers the whole block, passing true.
    if (ConnectManager.lineCount > 1) {
        AdsHelper.runWithDelay({
            showConnectAds()
            updateNativeAd(this, false)
        })
        DebugLog.debug(tag, "prepareConnected--- connected > 1 and try to display")

        displayConnectedAd()
    } else
        AdsHelper.runWithDelay({
            val adsConnectedThird = SystemConfigManager.instance.adsConnectedThird
            // Registers a callback that preloads again, then starts the controller.
            // getNativeController returns the same cached instance both times.
            if (isNativeConnectFlagSet) {
                getNativeController()?.setSubscription(Action0 { showConnectAds() })
                getNativeController()?.start()
            } else showConnectAds()

            if (isAdsAllowed) {
                DebugLog.debug(tag, "prepareConnected--- connected == 1 and try to display")
                val start = System.currentTimeMillis()
                // retry resubscribes up to adsConnectedThird times after errors, so a value of 2
                // means three load attempts.
                AdManager.loadInterstitial(context!!, AdScreen.Connect)
                        ?.retry(adsConnectedThird.toLong())
                        ?.subscribe(Action1 {
                            // Whole seconds since the load began. For example, 4200 ms gives 4,
                            // which is shown when adsConnectedFirst is 4 but skipped when it is 3.
                            val loadDelay = (System.currentTimeMillis() - start) / DateUtils.SECOND_IN_MILLIS
                            if (loadDelay > SystemConfigManager.instance.adsConnectedFirst || !isFullFeatureEnabled) return@Action1

                            AdManager.tryShow(activity!!, AdScreen.Connect)
                            DebugLog.debug(tag, "prepareConnected--- connected == 1 and displayed")
                        }, Connect3RetryErrorLogger)
            }
        }, true)

}

/**
 * Built lazily over the cached layoutAds view and reused until destroy. The cast throws if the
 * view has another type.
 */
fun MainConnectFragment3.getNativeController(): NativeAdLoader.Controller? {
    if (nativeController == null)
        nativeController = AdManager.createNativeController(activity!!, AdScreen.Connect, findCachedView(ResourceIds.Id.layoutAds) as UnifiedNativeAdView)
    return nativeController
}
