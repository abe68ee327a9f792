/*
 * Shows the connect-screen ad by polling once per second on the main thread, for at most the
 * configured number of attempts, and stops as soon as AdManager reports the ad was shown. The one
 * shared subscription holds that polling. Each call cancels the previous run before deciding
 * whether to start a new one, so this function never leaves two runs active.
 */
package com.ralvovio.demo

import android.app.Activity
import com.ralvovio.demo.utils.adv.AdManager
import com.ralvovio.demo.utils.adv.AdScreen
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

val adsTag = "ads-common"

/**
 * Null until the first allowed call. Only this file replaces it; other code can read it.
 */
var checkInSubscription: Subscription? = null
    private set

fun displayCheckInAd(activity: Activity) {
    checkInSubscription?.unsubscribe()
    if (isLineAdAllowed()) {
        "displayCheckInAd delay ${SystemConfigManager.instance.adsConnectedFirst}".debugDefault()
        // tries once per second until the ad is shown or the attempts run out
        checkInSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .take(SystemConfigManager.instance.adsConnectedFirst)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<Long> {
                "displayCheckInAd ${it!!}".debugDefault()
                // With adsConnectedFirst at 3, ticks 0, 1 and 2 try to show the ad. After that the
                // stream completes, whether or not an ad appeared.
                if (AdManager.tryShow(activity, AdScreen.Connect)) {
                    adsTag.debug("prepareCheckIn--- > 1 and displayed")
                    checkInSubscription?.unsubscribe()
                }
            }, Action1<Throwable> { it.printStackTrace() })
    }
}
