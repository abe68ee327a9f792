package com.ralvovio.demo

import com.ralvovio.demo.ui.SplashActivity
import com.ralvovio.demo.utils.adv.AdManager

/**
 * The callback only reads loadingHelper; it starts nothing itself.
 */
fun SplashActivity.display() {
    AdManager.show(this, callback = Action0 { loadingHelper })
}

val SplashActivity.isDisplaying: Boolean
    get() = SplashAd.isShowing
