/*
 * Signs in a user with one day of service left, against a panel listing one line that points at a
 * local listening socket. It then opens the main activity's connect fragment and taps connect. The
 * start text must shimmer while connecting. It must stop once the VPN service has been started by
 * hand and the connect manager reports the provider connected. The socket and the panel are closed
 * in finally, whatever the outcome.
 */
package com.romainpiel.shimmer

import com.ralvovio.demo.signIn
import com.ralvovio.demo.reachedBySplash
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralvovio.connect.ConnectManager
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.R
import com.ralvovio.demo.startPanel
import com.ralvovio.demo.waitFor
import com.v2ray.ang.service.V2RayVpnService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** The connect page's start text shimmers while it connects and stops once connected. */
@RunWith(RobolectricTestRunner::class)
class ShimmerTest {
    @Test
    fun startTextShimmersUntilConnected() {
        val app = RuntimeEnvironment.getApplication()
        val panel = startPanel()
        // A real socket listening on loopback gives the line a port that accepts connections.
        val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        try {
            panel.reachedBySplash()
            panel.addLine("Germany 01", "127.0.0.1", server.localPort)
            // expiredAt is in seconds: now plus 86400 s, one day ahead, so the account is not
            // expired.
            panel.addUser("glow@panel.test", "secret1", expiredAt = System.currentTimeMillis() / 1000 + 86400)
            signIn("glow@panel.test", "secret1")
            val main = Robolectric.buildActivity(AppNavigator.mainActivityClass).setup().get() as FragmentActivity
            val page = main.supportFragmentManager.findFragmentById(R.id.fragmentConnect)!!.requireView()
            val text = page.findViewById<ShimmerTextView>(R.id.textStart)
            // Connect is tapped only after the manager has a current line.
            waitFor { ConnectManager.hasCurrentLine() }
            // Robolectric plays an endless animator to its end on idle; paused frames keep it running as on a device
            ShadowChoreographer.setPaused(true)
            // A null prepare result means VPN permission counts as already granted, so no consent
            // screen is started and connecting goes straight on.
            ShadowVpnService.setPrepareResult(null)
            page.findViewById<View>(R.id.btnConnect).performClick()
            waitFor { text.isShimmering }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // Half a second of looper time later the text still shimmers, because the service has
            // not been started yet.
            assertTrue(text.isShimmering)
            // Robolectric does not run started services, so the recorded start intent is used to
            // create the VPN service and deliver onStartCommand by hand, with flags 0 and start id
            // 1.
            Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            // Lets the main looper process the connected state that the service posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertTrue(ConnectManager.isProviderConnected)
            assertFalse(text.isShimmering)
        } finally {
            server.close()
            panel.shutdown()
        }
    }
}
