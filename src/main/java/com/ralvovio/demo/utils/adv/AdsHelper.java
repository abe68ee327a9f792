/*
 * Wraps the Mobile Ads SDK with static helpers and a nested manager for app-open ads. initialize
 * sets up the SDK and the ad volume. AppOpenManager caches one app-open ad and follows the
 * foreground activity through activity callbacks; on a lifecycle ON_START it either shows the
 * cached ad or requests a new one. runWithDelay and runWhenConnected hold back an RxJava Action0
 * behind a configured timer or an external-network test, and both read their settings from
 * SystemConfigManager. The showing flag is static, so all AppOpenManager instances share it, while
 * each instance keeps its own ad, load time and current activity.
 */
package com.ralvovio.demo.utils.adv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ralvovio.connect.ConnectManager;
import rx.functions.Action0;
import com.ralvovio.demo.DebugLog;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import com.ralvovio.demo.SystemConfigManager;
import com.ralvovio.demo.utils.NetworkUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AdsHelper {
    public static void initialize(Context context){
        // Starts the SDK with the app ID, then sets ad audio to 0.2 on the SDK's 0 to 1 volume
        // scale.
        MobileAds.initialize(context, "ca-app-pub-8888888888888888~8888888888");
        MobileAds.setAppVolume(0.2f);
    }

    public static void warmUp(Context context){
    }

    /**
     * It needs both roles: the activity callbacks keep currentActivity for show(), and the
     * ON_START observer method triggers the attempt to show.
     */
    static class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver{
        private static final String LOG_TAG = "AppOpenManager";
        private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

        private AppOpenAd.AppOpenAdLoadCallback loadCallback;
        private AppOpenAd appOpenAd = null;
        private Activity currentActivity;

        private Application application;
        /**
         * It is set only after the SDK reports the ad on screen and cleared on dismissal; because
         * it is static, one flag covers every instance.
         */
        private static boolean isShowing = false;
        /**
         * Wall-clock milliseconds of the last successful load; it stays 0 until an ad loads.
         */
        private long loadTime = 0;

        AppOpenManager(Application application) {
            this.application = application;
        }

        public void showAdIfAvailable() {
            // If an ad is already on screen, or the cached ad is missing or stale, the else branch
            // runs.
            if(!isShowing && isAdAvailable()){
                DebugLog.printf(LOG_TAG, "Will show ad.");
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowing = true;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        isShowing = false;
                        // The field is cleared before loadAd, so loadAd's availability check fails
                        // and a replacement is actually requested.
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }
                };

                appOpenAd.show(currentActivity, fullScreenContentCallback);
            }else{
                DebugLog.printf(LOG_TAG, "Can not show ad.");
                // This does nothing when a fresh ad is cached, such as while one is showing,
                // because loadAd then returns at once.
                loadAd();
            }
        }

        public void loadAd() {
            if (isAdAvailable()) {
                return;
            }

            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    // Stores the ad and stamps loadTime, which starts the four-hour freshness
                    // window that isAdAvailable checks.
                    appOpenAd = ad;
                    loadTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                }

            };
            AdRequest request = createAdRequest();
            // Requests a portrait app-open ad; the result arrives later through loadCallback, not
            // from this call.
            AppOpenAd.load(
                    application, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }

        public boolean isAdAvailable() {
            // An ad older than four hours counts as unavailable even though it is still held.
            return appOpenAd != null && wasLoadedWithin(4);
        }

        // region Activity lifecycle callbacks.
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Both start and resume record the activity, so show() uses whichever activity came to
            // the foreground last.
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            currentActivity = null;
        }

        private AdRequest createAdRequest() {
            return new AdRequest.Builder().build();
        }

        /** LifecycleObserver methods. */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            // Runs on each ON_START of the observed lifecycle, so every start either shows an ad
            // or queues a load.
            showAdIfAvailable();
            DebugLog.printf("AppOpenManager", "onStart");
        }

        private boolean wasLoadedWithin(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is under 4 × 3,600,000
            // = 14,400,000, so the result is true; at 5 hours, 18,000,000 ms fails.
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }

    public static void runWithDelay(final Action0 action){
        // Plain delay: the action runs directly after the timer, with no network test.
        runWithDelay(action, false);
    }

    public static void runWithDelay(final Action0 action, boolean connected){
        // The configured value is passed as milliseconds; observeOn moves the callback to the
        // Android main thread.
        Observable.timer(SystemConfigManager.Companion.getInstance().getAdsConnectedSecond(), TimeUnit.MILLISECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(v->{
                      onDelayFinished(connected, action, v);
                  });
    }

    private static void onDelayFinished(boolean connected, Action0 action, Long v) {
        if(connected){
            // Instead of running the action here, it hands it to NetworkUtils.testExternalNetwork.
            NetworkUtils.testExternalNetwork(action);
        }else{
            action.call();
        }
    }

    public static void runWhenConnected(Action0 action) {
        // The external test is needed only when no provider connection is up and config restricts
        // ad loading to the external network; otherwise the action runs at once.
        if(!ConnectManager.INSTANCE.isProviderConnected() && SystemConfigManager.Companion.getInstance().isAdsLoadedOnlyExternal()){
            NetworkUtils.testExternalNetwork(()->{
                onConnectionTestPassed(action);
            });
        }else{
            // A null action is skipped on both paths.
            if(action != null){
                action.call();
            }
        }
    }

    private static void onConnectionTestPassed(Action0 action) {
        DebugLog.debugDefault("外网测试成功，开始加载广告");
        if(action != null){
            action.call();
        }
    }
}
