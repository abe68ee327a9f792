package com.ralvovio.demo

import com.ralvovio.demo.ui.SplashActivity
import com.ralvovio.demo.utils.adv.AdManager
import rx.functions.Action0

/**
 * Shown only where ads are enabled (switch on, no VIP); when the ad is dismissed, the callback
 * goes on with the splash's navigation.
 */
fun SplashActivity.display() {
    if (isAdsEnabled) AdManager.show(this, dismissAction = Action0 { openNextScreen() })
}

val SplashActivity.isDisplaying: Boolean
    get() = SplashAd.isShowing()
