package com.ralvovio.demo

import com.ralvovio.demo.ui.MainBaseActivity
import com.ralvovio.demo.ui.MainBaseConnectFragment
import com.ralvovio.demo.utils.adv.AdManager
import com.ralvovio.demo.utils.adv.AdScreen

/**
 * Ad hooks of the main screens: the interstitials are preloaded when the main screen is created,
 * the connect page's native ad when the page is shown or resumed and again once connected.
 */
fun doOnMainCreate(activity: MainBaseActivity) {
    // The interstitial preload runs only when isAdsAllowed is true.
    if (isAdsAllowed) AdManager.preload(activity, null)
}

fun doOnDisplay(fragment: MainBaseConnectFragment) {
    // A fragment without a context is detached; the preload is then skipped.
    if (isNativeAdAllowed()) fragment.context?.let { AdManager.preloadNative(it, AdScreen.Connect) }
}

fun doOnResume(fragment: MainBaseConnectFragment) = doOnDisplay(fragment)

fun doOnConnected(fragment: MainBaseConnectFragment) = doOnDisplay(fragment)
