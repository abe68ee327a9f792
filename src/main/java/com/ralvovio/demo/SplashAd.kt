/*
 * Loads and shows an app-open ad, keeping the loaded ad, its load time and a showing flag in
 * companion state shared by all instances. load wraps the ad SDK's callback in an Observable that
 * caches the ad and emits it once. showAd uses the cached ad if it is under four hours old;
 * otherwise it starts a load whose success calls showAd again. After the ad is dismissed, the
 * cache is cleared, the flag reset, a new load started and an optional Action0 from the varargs
 * run.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdScreen
import java.util.Date
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1

class SplashAd(unit: AdScreen) : AdLoaderBase<AppOpenAd>(unit) {
    override val type: AdFormat
        get() = AdFormat.Splash

    override fun load(context: Context, vararg obj: Any?): Observable<AppOpenAd> {
        return Observable.create(Observable.OnSubscribe<AppOpenAd> { subscriber ->
            val cb: AppOpenAdLoadCallback =
                object : AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        cachedAd = ad
                        loadTime = Date().time
                        subscriber.onNext(cachedAd)
                        subscriber.onCompleted()
                        DebugLog.debug(
                            tag,
                            "loadSplash success"
                        )
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Subscribers receive a NullPointerException rather than the LoadAdError,
                        // which is only logged.
                        subscriber.onError(NullPointerException())
                        DebugLog.debug(
                            tag,
                            "loadSplash err $loadAdError"
                        )
                    }
                }
            AppOpenAd.load(
                AppKeeper.getInstance().context.applicationContext,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                buildAdRequest(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                cb
            )
            DebugLog.debug(
                tag,
                "loadSplash start"
            )
        })
    }

    override val reloadInterval: Int get() {
        return 1
    }

    private val isAdAvailable: Boolean
        get() = cachedAd != null && isWithinHours(4)

    fun showAd(activity: Activity, vararg obj: Any?): Boolean {
        if (!isAdAvailable) {
            // The repeated showAd runs only if the activity is neither destroyed nor finishing;
            // load errors go to the empty handler.
            load(activity).subscribe(Action1 { ad ->
                if (!activity.isDestroyed && !activity.isFinishing) showAd(
                    activity,
                    *obj
                )
            }, Action1 { throwable -> })
            return false
        }
        if (showing) {
            return false
        }
        // Only a first vararg that is an Action0 becomes the dismiss callback; any other arguments
        // are merely passed along when showAd is repeated.
        val callback = if (obj.isNotEmpty() && obj[0] is Action0) obj[0] as Action0 else null
        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    cachedAd = null
                    SplashAd.setShowing(false)
                    // Preloads the next ad into cachedAd so a later showAd can find it ready.
                    load(activity).subscribe({ ad: AppOpenAd? -> }, { e ->
                    })
                    if (callback != null) {
                        callback.call()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    SplashAd.setShowing(true)
                }
            }
        cachedAd?.show(activity, fullScreenContentCallback)
        return true
    }

    companion object SplashState {
        private var cachedAd: AppOpenAd? = null
        private var loadTime: Long = -1
        private var showing = false

        fun isShowing(): Boolean {
            return showing
        }

        fun setShowing(showing: Boolean) {
            SplashAd.showing = showing
        }

        /**
         * Compares the age of the last load, in milliseconds, with num hours; for example, num 4
         * gives a limit of 14,400,000 ms.
         */
        private fun isWithinHours(num: Long): Boolean {
            val dateDiff = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDiff < num * numMilliSecondsPerHour
        }

        fun getAdUnitId(unit: AdScreen): String {
            return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        }
    }
}
