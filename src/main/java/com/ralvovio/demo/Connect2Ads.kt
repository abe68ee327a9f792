/*
 * Drives the ads on the MainConnectFragment2 connect screen. The lifecycle hooks preload the
 * connect interstitial and the native ad, and they stop or resume the native controllers.
 * prepareConnected decides how an interstitial appears after a connection: it shows a loaded one
 * at once, or it polls every second, or it runs a delayed load. The native controller and the
 * polling subscription live at top level, so every fragment instance shares them. destroy must run
 * to drop the controller, and each displayConnectedAd call cancels any earlier polling.
 */
package com.ralvovio.demo

import android.text.format.DateUtils
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ralvovio.connect.ConnectManager
import com.ralvovio.demo.ui.MainConnectFragment2
import com.ralvovio.demo.utils.adv.AdManager
import com.ralvovio.demo.utils.adv.AdScreen
import com.ralvovio.demo.utils.adv.AdsHelper
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

/**
 * Built on the first getNativeController call and cleared only by destroy. Because it is
 * top-level, it outlives any single fragment.
 */
private var nativeController: NativeAdLoader.Controller? = null
private val tag = "ads-conn"
/**
 * Holds the polling from displayConnectedAd, so that a new call or a successful show can cancel
 * it.
 */
private var connectedSubscription: Subscription? = null
private var secondaryNativeController: NativeAdLoader.Controller? = null


/**
 * Forced updates resume the existing native ad, and non-forced ones call start instead; both do
 * nothing when the controller is null.
 */
private fun updateNativeAd(fragment: MainConnectFragment2, isForced: Boolean) {
    val nativeAdManager = fragment.getNativeController()
    if (isForced)
        nativeAdManager?.resume()
    else
        nativeAdManager?.start()
}

private val isNativeConnectFlagSet: Boolean
    get() = SystemConfigManager.instance.isAdsEnabled(SystemConfigManager.Companion.AdsKey.NativeConnect)

/**
 * Nothing happens while isAdsEnabled is false. When it is true, the connect interstitial is always
 * preloaded, and the native ad is preloaded too if the remote NativeConnect flag is on.
 */
private fun MainConnectFragment2.showConnectAds() {
    if (isAdsEnabled) {
        if (isConnectSupported)
            AdManager.preload(context!!, AdScreen.Connect)
        if (isNativeConnectFlagSet)
            AdManager.preloadNative(context!!, AdScreen.Connect)
    }
}

private val isConnectSupported: Boolean
    get() = true

fun MainConnectFragment2.prepare() {
    // The non-short-circuit and reads both properties. The splash interstitial is preloaded only
    // when both are true.
    if (isConnectAndAllowed and isAdsEnabled)
        AdManager.preload(context!!, AdScreen.Splash)
    // Stops any native ad left running before the deferred preload is queued.
    nativeController?.stop()
    AdsHelper.runWhenConnected(Action0 { showConnectAds() })
}

fun MainConnectFragment2.resume() {
    showConnectAds()
    // A forced update resumes the existing native ad instead of starting a fresh load.
    updateNativeAd(this, true)
    secondaryNativeController?.start()
}

fun MainConnectFragment2.pause() {
    nativeController?.stop()
    secondaryNativeController?.stop()

}

fun MainConnectFragment2.destroy() {
    // Stops both controllers first, then drops the native one so that the next getNativeController
    // call builds a new one over the current view.
    pause()
    nativeController = null
}


private fun MainConnectFragment2.displayConnectedAd() {
    // Cancels any earlier polling so that only the newest loop keeps trying.
    connectedSubscription?.unsubscribe()
    if (isFullFeatureEnabled) {
        DebugLog.debugDefault("displayConnectedAd delay " + SystemConfigManager.instance.adsConnectedFirst)
        // tries every second to show the connect interstitial
        connectedSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(SystemConfigManager.instance.adsConnectedFirst)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    DebugLog.debugDefault("displayConnectedAd ${it!!}")
                    // If adsConnectedFirst is 5, tryShow runs at seconds 0 to 4. The first success
                    // unsubscribes, so no second interstitial is shown.
                    if (AdManager.tryShow(activity!!, AdScreen.Connect)) {
                        DebugLog.debug(tag, "prepareConnected--- connected > 1 and displayed")
                        connectedSubscription?.unsubscribe()
                    }
                }, ConnectErrorLogger)
    }
}

fun MainConnectFragment2.prepareConnected() {
    DebugLog.debug(tag, "prepareConnected--- start")
    // An interstitial that is already loaded is shown at once and the call ends. If tryShow fails,
    // the code falls through to the paths below.
    if (isFullFeatureEnabled && AdManager.isReady(AdScreen.Connect))
    if (AdManager.tryShow(activity!!, AdScreen.Connect)) {
        DebugLog.debug(tag, "prepareConnected--- ready and displayed")
        return
    }

    // With more than one line, the preload and the native start are deferred while polling begins
    // now. With one line, the whole block below is deferred.
    if (ConnectManager.lineCount > 1) {
        AdsHelper.runWithDelay({
            showConnectAds()
            updateNativeAd(this, false)
        })
        DebugLog.debug(tag, "prepareConnected--- connected > 1 and try to display")

        displayConnectedAd()
    } else AdsHelper.runWithDelay({
        val adsConnectedThird = SystemConfigManager.instance.adsConnectedThird
        if (isNativeConnectFlagSet) {
            // Gives the native controller a callback that preloads again, then starts it. Without
            // the flag, only the preload runs.
            getNativeController()?.setSubscription(Action0 { showConnectAds() })
            getNativeController()?.start()
        } else showConnectAds()

        val fragment = this
        if (isAdsAllowed) {
            DebugLog.debug(tag, "prepareConnected--- connected == 1 and try to display")
            val start = System.currentTimeMillis()
            // retry resubscribes up to adsConnectedThird times after a failed load, so a value of
            // 2 allows three attempts in all.
            AdManager.loadInterstitial(fragment.context!!, AdScreen.Connect)
                    ?.retry(adsConnectedThird.toLong())
                    ?.subscribe(Action1 {
                        // Whole seconds since the load began. For example, 7500 ms gives 7, which
                        // is skipped when adsConnectedFirst is 5, so a slow load does not pop up
                        // late.
                        val loadDelay = (System.currentTimeMillis() - start) / DateUtils.SECOND_IN_MILLIS
                        if (loadDelay > SystemConfigManager.instance.adsConnectedFirst || !isFullFeatureEnabled) return@Action1

                        AdManager.tryShow(activity!!, AdScreen.Connect)
                        DebugLog.debug(tag, "prepareConnected--- connected == 1 and displayed")
                    }, ConnectRetryErrorLogger)
        }
    }, true)

}

/**
 * Creates the controller lazily over the cached layoutAds view. The cast throws if that view is
 * not a UnifiedNativeAdView.
 */
fun MainConnectFragment2.getNativeController(): NativeAdLoader.Controller? {
    if (nativeController == null)
        nativeController = AdManager.createNativeController(activity!!, AdScreen.Connect, findCachedView(ResourceIds.Id.layoutAds) as UnifiedNativeAdView)
    return nativeController
}
