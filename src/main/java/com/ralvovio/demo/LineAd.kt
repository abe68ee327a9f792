/*
 * Drives one native ad slot on the line list screen through a single file-level controller, built
 * lazily from the screen's ad view. The lifecycle extensions preload ads and start or resume the
 * controller, stop it on pause or prepare, and clear it on destroy. After destroy, the next
 * nativeController call builds a fresh controller for the current activity. Preloading and display
 * return early when native ads are not allowed.
 */
package com.ralvovio.demo

import android.view.View
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ralvovio.demo.ui.LineListActivity
import com.ralvovio.demo.utils.adv.AdManager
import com.ralvovio.demo.utils.adv.AdScreen
import com.ralvovio.demo.utils.adv.AdsHelper
import rx.functions.Action0

private const val linesAdsTag = "ads-lines"
/**
 * Shared by every LineListActivity instance. It holds the view of the activity that created it
 * until destroy sets it back to null.
 */
private var nativeAdController: NativeAdLoader.Controller? = null

fun LineListActivity.prepare() {
    nativeAdController?.stop()
    AdsHelper.runWhenConnected(Action0 {
        requestAds()
    })
}

fun LineListActivity.resume() {
    requestAds()
    displayNative(true)
}

fun LineListActivity.pause() {
    nativeAdController?.stop()
}

fun destroy(activity: LineListActivity) = with(activity) {
    pause()
    nativeAdController = null
}

private fun LineListActivity.requestAds() {
    if (!nativeEnable()) return
    AdManager.preloadNative(this, AdScreen.Lines)
}

/**
 * A null isResume takes the start path, the same as false.
 */
fun LineListActivity.displayNative(isResume: Boolean? = false) {
    if (!nativeEnable()) return
    nativeController()?.run {
        if (isResume == true) resume() else start()
    }
}

fun LineListActivity.nativeEnable(): Boolean {
    return isNativeAdAllowed()
}

fun LineListActivity.nativeController(): NativeAdLoader.Controller? {
    // Built only once. Later calls return the same controller, even from another activity, until
    // destroy nulls it.
    if (nativeAdController == null) {
        AdManager.let {
            nativeAdController =
                it.createNativeController(this, AdScreen.Lines,
                    findViewById<View>(ResourceIds.Id.layoutAds) as UnifiedNativeAdView)
        }
    }
    return nativeAdController
}
