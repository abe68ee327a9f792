/*
 * Robolectric tests of where the app shows ads: the app-open ad on the splash, no ad for a VIP
 * user, the interstitial on check-in, and the native ad on the line list, including a load that is
 * replaced or closed early. Each test first calls adsOn, which starts a PanelServer, sets its
 * ad_switch, and signs in a user with a line and an optional plan. startApp launches the launcher
 * activity and turns the main looper until the splash has started its next screen. RemoteConfig
 * keeps its stored switch across tests in the same process.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ralvovio.demo.ui.LineListActivity
import com.ralvovio.demo.ui.MainDrawerActivity
import com.ralvovio.demo.ui.SplashActivity
import com.ralvovio.demo.utils.adv.AdScreen
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.stubs.PanelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Ads: shown where the remote switch is on and the user has no VIP. Each test destroys the screens it
 * opened, so none is left listening on the bus for the next.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Set only by adsOn; every test calls adsOn first, which tearDown relies on to shut the panel
     * down.
     */
    private lateinit var panel: PanelServer
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the app from the launcher and gives the screen the splash opens next, without opening it. */
    private fun startApp(during: (Activity) -> Unit = {}): Intent {
        // The during callback runs while the splash is still the current screen, so a test can
        // check it before it moves on.
        val splash = launchApp()
        during(splash)
        var next: Intent? = null
        // The splash starts its next screen only after background work answers, so this polls with
        // the main looper turning instead of reading once.
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        // Cannot be null here: waitFor returns only once next is set and throws when it times out.
        return next!!
    }

    /** The panel turns ads on (the first start stores that) and has a signed-in user with a line. */
    private fun adsOn(vip: Boolean = false) {
        panel = startPanel()
        panel.config["ad_switch"] = 1
        // The switch takes effect only after a start fetches and stores the config; if an earlier
        // test already stored it, that start is skipped.
        if (!RemoteConfig.isAdSwitchOn()) startApp()
        panel.addLine("Germany 01", "127.0.0.1", 9)
        // A VIP user gets a plan priced 2500, and the panel's id for it; otherwise the plan id is
        // 0.
        val planId = if (vip) panel.addPlan("Pro", 2500).getString("id").toInt() else 0
        // Expiry in seconds, one day ahead: currentTimeMillis / 1000 + 86400.
        panel.addUser("ads@panel.test", "secret1", planId, System.currentTimeMillis() / 1000 + 86400)
        signIn("ads@panel.test", "secret1")
        // Blocks until user info is fetched, so the user's plan is known before any screen decides
        // about ads.
        UserRepository.info().toBlocking().first()
    }

    @After
    fun tearDown() = panel.shutdown()

    @Test
    fun splashShowsTheAppOpenAdAndGoesOnWhenItIsDismissed() {
        adsOn()
        val next = startApp { splash ->
            waitFor { SplashAd.isShowing() }
            assertNull(shadowOf(splash).nextStartedActivity)
            // Advancing the looper by the ad's display time lets the ad close itself; while it
            // shows, the splash must not have started anything.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAd.DISPLAY_MILLIS))
            assertFalse(SplashAd.isShowing())
        }
        // Once the ad is gone, the splash has moved on to a screen other than itself.
        assertNotEquals(SplashActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun aVipUserSeesNoAd() {
        adsOn(vip = true)
        // With a plan, the splash goes straight to the main drawer and no app-open ad is showing.
        assertEquals(MainDrawerActivity::class.java.name, startApp().component!!.className)
        assertFalse(SplashAd.isShowing())
    }

    @Test
    fun checkInShowsTheInterstitial() {
        adsOn()
        val main = Robolectric.buildActivity(MainDrawerActivity::class.java).setup()
        // Cleared after setup, so only units shown by the check-in click can satisfy the wait
        // below.
        InterstitialAd.shownUnits.clear()
        main.get().findNavHeaderView<View>(R.id.btnCheckin)!!.performClick()
        waitFor { InterstitialAd.shownUnits.isNotEmpty() }
        main.pause().stop().destroy()
    }

    @Test
    fun aNativeAdCycleReplacedOrClosedWhileLoadingShowsNothing() {
        // A VIP user, so a visible ad at the end could only come from the loader built in this
        // test.
        adsOn(vip = true)
        val screen = Robolectric.buildActivity(LineListActivity::class.java).setup()
        val ad = screen.get().findViewById<UnifiedNativeAdView>(R.id.layoutAds)
        val loader = NativeAdLoader(AdScreen.Lines)
        loader.attachController(screen.get(), ad).start()
        // The second controller takes the place of the first; the screen then finishes and the
        // cycle stops before any load could answer.
        loader.attachController(screen.get(), ad).run { start(); screen.get().finish(); stop() } // replaces the first, then closes
        // Drains callbacks posted by the two cycles; none of them may make the ad layout visible.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, ad.visibility)
        screen.pause().stop().destroy()
    }

    @Test
    fun lineListBindsTheNativeAd() {
        adsOn()
        val screen = Robolectric.buildActivity(LineListActivity::class.java).setup()
        val ad = screen.get().findViewById<View>(R.id.layoutAds)
        // The layout turns visible only once a native ad has loaded and been bound.
        waitFor { ad.visibility == View.VISIBLE }
        assertEquals(listOf("Test ad", "Ad unit ca-app-pub-0000000000000000/0000000000", "Open"), visibleText(ad))
        screen.pause().stop().destroy()
    }
}
