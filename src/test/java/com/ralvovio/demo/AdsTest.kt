package com.ralvovio.demo

import android.os.Looper
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ralvovio.demo.ui.SplashActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Ads (issue 12): shown where the remote switch is on and the user has no VIP. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Test
    fun splashShowsTheAppOpenAdAndGoesOnWhenItIsDismissed() {
        val panel = startPanel()
        panel.config["ad_switch"] = 1
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        nextScreen(launch(launcher)) // the first start stores the config, the ad switch with it
        val splash = launch(launcher)
        waitFor { SplashAd.isShowing() }
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAd.DISPLAY_MILLIS))
        assertFalse(SplashAd.isShowing())
        assertNotEquals(SplashActivity::class.java, nextScreen(splash).javaClass)
    }
}
