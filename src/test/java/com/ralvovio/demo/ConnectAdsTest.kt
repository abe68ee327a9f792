package com.ralvovio.demo

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.InterstitialAd
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.VpnManager
import com.ralvovio.connect.VpnState
import com.ralvovio.demo.ui.MainDrawerActivity
import com.ralvovio.presentation.remote.RemoteConfig
import com.v2ray.ang.service.V2RayVpnService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/**
 * Ads after connecting: a returning user's connection (the third, the first two with ads off) shows the
 * preloaded interstitial at once; the page's native ad comes with the page's ad cycle.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectAdsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun Activity.button(): View =
        (this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentConnect)!!.requireView().findViewById(R.id.btnConnect)

    /** Connects from the page's button; the engine stand-in reports connected. */
    private fun connect(main: Activity): ServiceController<V2RayVpnService> {
        main.button().performClick()
        waitFor { shadowOf(app).peekNextStartedService() != null }
        // Robolectric only records the start, so the service is built and started by hand (flags
        // 0, start id 1).
        val service = Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitFor { ConnectManager.isProviderConnected }
        return service
    }

    @Test
    fun connectingShowsTheInterstitialAndThePageBindsTheNativeAd() {
        // Port 0 picks a free local port. The line points at this listening socket, and use closes
        // it even if an assertion fails.
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { server ->
            val panel = startPanel().reachedBySplash()
            ShadowVpnService.setPrepareResult(null) // the VPN permission is granted
            panel.addLine("Germany 01", "127.0.0.1", server.localPort)
            panel.addUser("ads@panel.test", "secret1", expiredAt = System.currentTimeMillis() / 1000 + 86400)
            signIn("ads@panel.test", "secret1")
            UserRepository.info().toBlocking().first()
            // two connections while the panel has ads off (with ads on, a first or second connection waits for a
            // probe of the outside network before its ad, which no test may reach)
            val first = Robolectric.buildActivity(MainDrawerActivity::class.java).setup()
            // The button needs a current line before a click can connect.
            waitFor { ConnectManager.hasCurrentLine() }
            repeat(2) {
                val service = connect(first.get())
                // The second click disconnects. Each round waits for Stopped so the next connect
                // starts from a stopped VPN.
                first.get().button().performClick()
                service.destroy()
                waitFor { VpnManager.state == VpnState.Stopped }
            }
            first.pause().stop().destroy()
            // the panel turns ads on; the next start stores that and opens the main screen
            panel.config["ad_switch"] = 1
            val splash = launchApp()
            // The switch must be stored before the main screen builds its ads.
            waitFor { RemoteConfig.isAdSwitchOn() }
            val main = nextScreen(splash)
            // Emptied so that only the interstitial from this connection counts.
            InterstitialAd.shownUnits.clear()
            connect(main)
            waitFor { InterstitialAd.shownUnits.isNotEmpty() }
            // Moves the main clock 30 s so delayed work, such as the page's ad cycle, runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            val ad = main.findViewById<View>(R.id.layoutAds)
            waitFor { ad.visibility == View.VISIBLE }
            assertEquals(listOf("Test ad", "Ad unit ca-app-pub-0000000000000000/0000000000", "Open"), visibleText(ad))
            // The panel is local to this test, so it is shut down here rather than in an @After.
            panel.shutdown()
        }
    }
}
