/*
 * Loads Google Mobile Ads unified native ads for one AdScreen, keeps them in a first-in-first-out
 * cache and binds them into a UnifiedNativeAdView. load wraps an AdLoader request in an RxJava
 * Observable that emits a cached ad at once when there is one, and otherwise the freshly loaded
 * ad. show takes the oldest cached ad, and bindAdView fills the view, destroys the ad shown before
 * it and calls loadAd again. attachController hands out one Presenter per loader, which loads with
 * retries, shows, and then runs a 30-second CountDownTimer that repeats the cycle; stop pauses it
 * and resume continues it.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ralvovio.demo.utils.adv.AdsNativeListener
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdScreen
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

/**
 * Ad unit ids and reload intervals are looked up per AdScreen in SystemConfigManager, and screens
 * without an entry fall back to defaultUnitId or the base class value.
 */
class NativeAdLoader(unit: AdScreen) : AdLoaderBase<UnifiedNativeAd>(unit) {

    private val adUnit = unit
    /**
     * Queue of ads that have loaded but not been shown yet: load appends to the end and pollAd
     * removes index 0, so the oldest ad is shown first.
     */
    private val loadedAds = ArrayList<UnifiedNativeAd>()
    /**
     * At most one Presenter is kept, because attachController disposes the previous one before it
     * creates a new one.
     */
    private var presenter: Presenter? = null
    /**
     * Holds only the ad currently bound to a view; bindAdView destroys it when the next ad
     * replaces it.
     */
    private val shownAds = ArrayList<UnifiedNativeAd>()

    companion object {

        private fun defaultUnitId(): String {
            return "ca-app-pub-0000000000000000/0000000000"
        }

        // Only Connect and Lines have configured ids, passed with defaultUnitId as the fallback;
        // every other screen, ConnectTest included, uses defaultUnitId directly.
        fun getUnitId(unit: AdScreen): String {
            return when (unit) {
                AdScreen.Connect -> {
                    SystemConfigManager.instance.getAdsUnitId(SystemConfigManager.Companion.AdsKey.NativeConnect, defaultUnitId())
                }
                AdScreen.Lines -> {
                    SystemConfigManager.instance.getAdsUnitId(SystemConfigManager.Companion.AdsKey.NativeLines, defaultUnitId())
                }
                else -> {
                    defaultUnitId()
                }
            }
        }
    }

    override fun getUnit(): AdScreen {
        return adUnit
    }

    override val type: AdFormat get() {
        return AdFormat.Native
    }

    /**
     * Connect, ConnectTest and Lines read their interval from config, and every other screen keeps
     * the base class interval.
     */
    override val reloadInterval: Int get() {
        return when (getUnit()) {
            AdScreen.Connect -> SystemConfigManager.instance.getAdsIntValue(SystemConfigManager.Companion.AdsKey.NativeConnect)
            AdScreen.ConnectTest -> SystemConfigManager.instance.getAdsIntValue(SystemConfigManager.Companion.AdsKey.NativeConnectTest)
            AdScreen.Lines -> SystemConfigManager.instance.getAdsIntValue(SystemConfigManager.Companion.AdsKey.NativeLines)
            else -> super.reloadInterval
        }
    }

    /**
     * The emitted ad stays in loadedAds and is not removed here, so a caller must take it with
     * show or pollAd to consume it.
     */
    override fun load(context: Context, vararg obj: Any?): Observable<UnifiedNativeAd> {
        return Observable.create {
            var done = false
            // With one cached ad, that ad is emitted and the stream completes, but a request still
            // runs so the cache refills. With two or more cached ads, no request is made at all.
            if (!loadedAds.isNullOrEmpty()) {
                it.onNext(loadedAds[0])
                it.onCompleted()
                done = true
                if (loadedAds.size >= 2) {
                    return@create
                }
            }
            DebugLog.debug(logTag(), "loadNativeAd start ${getUnit()}")
            buildNativeTag(context)
            // Captures whether the cached ad was already emitted, so a later network result is
            // only stored in the cache and not sent to a completed subscriber.
            val disposed = done
            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
            val adLoader = AdLoader.Builder(context, getAdUnitId()).forUnifiedNativeAd(
                object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
                        DebugLog.debug(logTag(), "loadNativeAd Success ${getUnit()} ${getAdUnitId()}")
                        // The ad is cached before it is emitted, so a subscriber that calls show
                        // right away finds it at the head of loadedAds.
                        loadedAds.add(ad)
                        if (!disposed) {
                            it.onNext(ad)
                            it.onCompleted()
                            done = true
                        }
                    }
                }).withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errCode: Int) {
                    // The error is delayed by 3 seconds, and this delay spaces out the
                    // resubscriptions that retry makes in Presenter.start.
                    Observable.timer(3, TimeUnit.SECONDS).subscribe { _ ->
                        it.onError(NullPointerException())
                    }
                    DebugLog.debug(logTag(), "loadNativeAd error ${getUnit()} $errCode")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    postAdClick(context)
                }
            }).withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build()
            ).build()
            // Each subscription creates and runs a new AdLoader, so every retry sends a new
            // request.
            adLoader.loadAd(buildAdRequest())
        }
    }

    /**
     * obj[0] must be the UnifiedNativeAdView, and obj[1], if given, must be an AdsNativeListener
     * that is told when the ad's video ends. Returns false and leaves the view unchanged when the
     * cache is empty.
     */
    fun show(activity: Activity, vararg obj: Any?): Boolean {
        val unifiedAd = pollAd()
        if (unifiedAd != null) {
            val rootView = obj[0] as UnifiedNativeAdView
            DebugLog.debug(logTag(), "loadNativeAd display ${getUnit()}")
            rootView.visibility = View.VISIBLE
            val adCallback = if (obj.size > 1) obj[1] as AdsNativeListener else null
            bindAdView(activity, rootView, unifiedAd, adCallback)
            return true
        } else {
            return false
        }
    }

    private fun pollAd(): UnifiedNativeAd? {
        if (loadedAds.isNullOrEmpty()) {
            return null
        } else {
            return loadedAds.removeAt(0)
        }
    }

    /**
     * Views missing from the layout are checked for null before they are set, except the headline,
     * call-to-action and icon views, which are always used.
     */
    private fun bindAdView(
        activity: Activity,
        adView: UnifiedNativeAdView,
        unifiedAd: UnifiedNativeAd,
        adCallback: AdsNativeListener?
    ) {
        adView.mediaView = adView.findViewById(ResourceIds.Id.ad_media)
        adView.headlineView = adView.findViewById(ResourceIds.Id.ad_headline)
        adView.bodyView = adView.findViewById(ResourceIds.Id.ad_body)
        adView.callToActionView = adView.findViewById(ResourceIds.Id.ad_call_to_action)
        adView.iconView = adView.findViewById(ResourceIds.Id.ad_app_icon)
        adView.priceView = adView.findViewById(ResourceIds.Id.ad_price)
        adView.starRatingView = adView.findViewById(ResourceIds.Id.ad_stars)
        adView.storeView = adView.findViewById(ResourceIds.Id.ad_store)
        adView.advertiserView = adView.findViewById(ResourceIds.Id.ad_advertiser)
        // 设置标题
        (adView.headlineView as TextView).text = unifiedAd.headline
        // 设置按钮文字
        if (unifiedAd.callToAction == null) {
            // INVISIBLE keeps the button's space in the layout, while the icon, body, rating and
            // advertiser use GONE and give up their space.
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = unifiedAd.callToAction
        }
        //设置App图标
        if (unifiedAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            adView.iconView.visibility = View.VISIBLE
            (adView.iconView as ImageView).setImageDrawable(unifiedAd.icon.drawable)
        }
        //设置App正文
        if (adView.bodyView != null) {
            if (unifiedAd.body == null) {
                adView.bodyView.visibility = View.GONE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = unifiedAd.body
            }
        }
        //设置App价格
        if (adView.priceView != null) {
            if (unifiedAd.price == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = unifiedAd.price
            }
        }
        // 设置商店标志
        if (adView.storeView != null) {
            if (unifiedAd.store == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = unifiedAd.store
            }
        }
        // 设置 star rating
        if (adView.starRatingView != null) {
            if (unifiedAd.starRating == null) {
                adView.starRatingView.visibility = View.GONE
            } else {
                (adView.starRatingView as RatingBar).rating = unifiedAd.starRating!!.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }
        }
        // 设置广告商
        if (adView.advertiserView != null) {
            if (unifiedAd.advertiser == null) {
                adView.advertiserView.visibility = View.GONE
            } else {
                (adView.advertiserView as TextView).text = unifiedAd.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }
        }
        // 绑数据到 nativeAdView
        adView.setNativeAd(unifiedAd)
        // 如果有视频内容,监听视频状态
        val vc = unifiedAd.videoController
        // Only ads that have video get the end callback, so for image ads adCallback is never
        // called.
        if (vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                    adCallback?.run()
                }
            }
        }
        // The ads shown before this one are no longer on screen.
        shownAds.forEach { it.destroy() }
        shownAds.clear()
        shownAds.add(unifiedAd)
        // Called after every successful bind, so each shown ad is followed by another load.
        loadAd(activity)
    }

    fun getAdUnitId(): String {
        return getUnitId(getUnit())
    }

    interface Controller {

        fun setSubscription(subscription: Action0)

        fun start()

        fun resume()

        fun stop()

    }

    /**
     * Calling this again replaces the running cycle: the old Presenter's timer and pending load
     * are cancelled before the new one is returned.
     */
    fun attachController(activity: Activity, adView: UnifiedNativeAdView): Controller {
        if (presenter != null) {
            presenter!!.dispose()
        }
        presenter = Presenter(activity, adView)
        return presenter!!
    }

    inner class Presenter(
        val activity: Activity, val adView: UnifiedNativeAdView
    ) : Controller {

        /**
         * Optional callback run each time a loaded ad is shown, before the countdown starts.
         */
        private var subscription: Action0? = null
        /**
         * The pending load subscription, so stop and dispose can drop a result that has not
         * arrived yet.
         */
        private var loading: Subscription? = null

        override fun setSubscription(subscription: Action0) {
            this.subscription = subscription
        }

        /**
         * Loads and shows an ad, then counts down cycleSeconds (30) before repeating. Failed loads
         * are retried adsConnectedThird times, each about 3 seconds apart because of the
         * delayed error.
         */
        override fun start() {
            DebugLog.debug(logTag(), "nativeAuth start ${getUnit()} ")
            cancelTimer()
            stopped = false
            // retry(n) resubscribes to load after each error, so up to n + 1 requests are made
            // before the error handler runs.
            loading = load(activity).retry(SystemConfigManager.instance.adsConnectedThird.toLong())
                .observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({ ad ->
                    DebugLog.debug(logTag(), "nativeAuth success ${getUnit()} ")
                    lastLoadTime = System.currentTimeMillis()
                    loadAd(activity)
                    // show takes the head of loadedAds, not the emitted ad parameter; if the queue
                    // is empty, nothing is shown but the countdown still starts.
                    show(activity, adView, object : AdsNativeListener {
                        override fun run() {
                            // When a video finishes, the cycle restarts at once without waiting
                            // for the countdown; start cancels the running timer first.
                            countdown = cycleSeconds
                            start()
                        }
                    })
                    subscription?.call()
                    countdown = cycleSeconds
                    startTimer()
                }, { throwable ->
                    DebugLog.debug(logTag(), "nativeAuth error ${getUnit()} ")
                    throwable.printStackTrace()
                    // After a failed load nothing restarts on its own: the next resume starts a
                    // 1-second timer, and when it finishes the cycle starts again.
                    stopped = true
                    countdown = retryStep
                })
        }

        private var lastLoadTime = 0L

        override fun resume() {
            DebugLog.debug(logTag(), "nativeAuth resume ${getUnit()} stopped-$stopped")
            // Only a stopped presenter restarts its timer. It uses the remaining countdown, so
            // stopping with 12 seconds left and resuming fires the next start after 12 seconds.
            // Because stopped starts as true, a resume before any start runs a full 30-second
            // timer.
            if (!stopped) {
                return
            }
            cancelTimer()
            startTimer()
        }

        /**
         * countdown is kept as it is, so resume can continue from where the timer was stopped.
         */
        override fun stop() {
            stopped = true
            cancelTimer()
            // A load still pending for a closing screen is dropped, so it shows nothing there.
            if (activity.isFinishing) loading?.unsubscribe()
            DebugLog.debug(logTag(), "nativeAuth stop ${getUnit()} : $countdown")
        }

        private val cycleSeconds: Int = 30

        private val retryStep = 1
        private var timer: CountDownTimer? = null
        private var countdown = cycleSeconds
        private var stopped = true

        private fun startTimer() {
            DebugLog.debug(logTag(), "nativeAuth timer ${getUnit()} $countdown")
            timer = object : CountDownTimer(countdown * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division drops the fraction, so 29999 ms left is stored as 29
                    // seconds.
                    countdown = (millisUntilFinished / 1000).toInt()
                }

                override fun onFinish() {
                    DebugLog.debug(logTag(), "nativeAuth restart ${getUnit()} ")
                    countdown = cycleSeconds
                    // Qualified with this@Presenter so the call reaches the presenter's start and
                    // not CountDownTimer.start.
                    this@Presenter.start()
                }
            }
            timer?.start()
        }

        private fun cancelTimer() {
            timer?.cancel()
        }

        /**
         * Unlike stop, this always drops the pending load, even when the activity is not
         * finishing, and clears the shown callback.
         */
        fun dispose() {
            stop()
            loading?.unsubscribe()
            subscription = null
        }
    }

}
