/*
 * Runs the VPN screens end to end under Robolectric against a panel and local sockets. Setup gives
 * the panel two lines whose ports belong to open loopback sockets, and a signed-in user whose plan
 * ends a day from now. The tests cover line parsing and picking, speed and ping, connecting
 * through the VPN permission prompt, and reconnecting after a line change only once the stop is
 * reported. They also cover dropping a pending connect when its screen goes away, and per-app and
 * settings choices reaching the engine's stored config. Service starts and stops are read from
 * Robolectric's shadows. The V2RayVpnService is then built by hand from the captured intent,
 * because Robolectric records started services without running them.
 */
package com.ralvovio.connect

import com.ralvovio.demo.signIn
import com.ralvovio.demo.reachedBySplash
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.DataStore
import com.ralvovio.demo.R
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.UserRepository
import com.ralvovio.demo.startPanel
import com.ralvovio.demo.ui.LineListActivity
import com.ralvovio.demo.ui.ProxyAppActivity
import com.ralvovio.demo.ui.SettingActivity
import com.ralvovio.demo.visibleText
import com.ralvovio.demo.crashesDuring
import com.ralvovio.demo.waitFor
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.connect.v2.V2rayConnector
import com.ralvovio.stubs.PanelServer
import com.v2ray.ang.service.V2RayVpnService
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** The VPN screens against the stand-in panel and the v2ray stand-in. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    private lateinit var panel: PanelServer
    /**
     * Two sockets on free loopback ports with a backlog of 50. Each test instance opens its own
     * pair, giving the lines ports that accept connections; tearDown closes them.
     */
    private val servers = List(2) { ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")) }

    @Before
    fun setUp() {
        panel = startPanel().reachedBySplash() // the splash finds the panel as the app's host
        panel.addLine("Germany 01", "127.0.0.1", servers[0].localPort)
        panel.addLine("香港 02", "127.0.0.1", servers[1].localPort)
        // The plan ends 86400 seconds, one day, after now; expiredAt is in seconds, hence the
        // division by 1000.
        panel.addUser("vpn@panel.test", "secret1", expiredAt = System.currentTimeMillis() / 1000 + 86400)
        signIn("vpn@panel.test", "secret1")
        // Blocks until the user info is fetched, so every test starts with it loaded.
        UserRepository.info().toBlocking().first()
    }

    @After
    fun tearDown() {
        servers.forEach { it.close() }
        panel.shutdown()
    }

    /**
     * Reaches the RecyclerView inside the screen's PlusDefaultRecyclerView.
     */
    private fun Activity.rows(): RecyclerView = findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).recycler

    @Test
    fun linesAreParsedStoredListedAndPicked() {
        // the panel's hint nodes are not lines, whatever the region settings make of their names
        panel.addLine("剩余流量：50.00 GB", "127.0.0.1", 1)
        panel.addLine("过期时间：2026-12-31", "127.0.0.1", 2)
        val screen = Robolectric.buildActivity(LineListActivity::class.java).setup().get()
        // Exactly two rows are expected, so neither hint entry may show up as a row.
        waitFor { screen.rows().childCount == 2 }
        val text = visibleText(screen.window.decorView)
        // Each name is shown split into a region part and a number part, and the second region
        // gets a suffix. The full text is passed as the failure message.
        assertTrue(text.toString(), text.containsAll(listOf("Germany", "01", "香港(中国)", "02")))
        // The stored lines also leave out both hint entries.
        assertEquals(setOf("Germany 01", "香港 02"), LineDatabase.lineDao.getAll().map { it.name }.toSet())
        // The adapter's second item is taken before the click, so the current line can be compared
        // with it afterwards.
        @Suppress("UNCHECKED_CAST") val picked = (screen.rows().adapter as AdapterPlus<Line>).getItems()[1]
        // Picking a row makes its line the current one and closes the screen.
        screen.rows().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(picked.name, ConnectManager.getCurrentLine()?.name)
        assertTrue(screen.isFinishing)
        // a VMess server keeps its source's tens digit: source 16 lists it as 13
        val vmess = "vmess://" + Base64.getEncoder().encodeToString("""{"ps":"A","add":"127.0.0.1","port":1}""".toByteArray())
        // The subscription file holds the base64 of the whole vmess link, whose body is itself
        // base64 JSON, so the link is encoded twice.
        val sub = File.createTempFile("sub", ".txt").apply { writeText(Base64.getEncoder().encodeToString(vmess.toByteArray())) }
        var types: List<Int>? = null
        // The source is built from a file URI; findLines emits the parsed lines, and only their
        // types are kept.
        V2rayConnector().findLines(listOf(PageSource.create(16, sub.toURI().toString()))).subscribe { types = it.map { line -> line.type } }
        waitFor { types != null }
        assertEquals(listOf(13), types)
    }

    @Test
    fun speedAndPingMeasureEachLine() {
        val screen = Robolectric.buildActivity(LineListActivity::class.java).setup().get() as LineListActivity
        waitFor { screen.rows().childCount == 2 }
        @Suppress("UNCHECKED_CAST") val lines = (screen.rows().adapter as AdapterPlus<Line>).getItems()
        // Selecting the speed option measures every line; the wait ends only when each line
        // reports Finish.
        screen.onOptionsItemSelected(RoboMenuItem(ResourceIds.Id.actionSpeed))
        waitFor { lines.all { it.speedState == Line.Companion.TestState.Finish } }
        assertTrue(lines.all { it.speed >= 0 })
        // Ping runs the same way after speed, again for all lines.
        screen.onOptionsItemSelected(RoboMenuItem(ResourceIds.Id.actionPing))
        waitFor { lines.all { it.pingState == Line.Companion.TestState.Finish } }
        assertTrue(lines.all { it.ping >= 0 })
    }

    @Test
    fun connectAndDisconnectFromTheConnectPage() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(AppNavigator.mainActivityClass).setup().get() as FragmentActivity
        val page = main.supportFragmentManager.findFragmentById(R.id.fragmentConnect)!!.requireView()
        val connect = page.findViewById<View>(R.id.btnConnect)
        waitFor { ConnectManager.hasCurrentLine() }
        // the VPN permission is asked: denied leaves the VPN idle, granted starts the engine
        ShadowVpnService.setPrepareResult(Intent("android.net.VpnService"))
        // Clicks connect, waits for the permission activity, and delivers result as its answer.
        fun answer(result: Int) {
            connect.performClick()
            var ask: Intent? = null
            // nextStartedActivityForResult consumes the request, so each call of answer sees only
            // its own.
            waitFor { ask = shadowOf(main).nextStartedActivityForResult?.intent; ask != null }
            // On a grant, the prepare result is cleared so any later prepare call finds the
            // permission already given.
            if (result == Activity.RESULT_OK) ShadowVpnService.setPrepareResult(null)
            shadowOf(main).receiveResult(ask, result, null)
        }
        answer(Activity.RESULT_CANCELED)
        assertEquals(VpnState.Idle, VpnManager.state)
        // A refused permission leaves the state Idle and starts no service.
        assertNull(shadowOf(app).nextStartedService)
        answer(Activity.RESULT_OK)
        val start = shadowOf(app).nextStartedService
        assertEquals(V2RayVpnService::class.java.name, start.component!!.className)
        // Robolectric records the start without running it, so the service is created and started
        // by hand from the captured intent, with flags 0 and start id 1.
        val service = Robolectric.buildService(V2RayVpnService::class.java, start).create().startCommand(0, 1)
        waitFor { ConnectManager.isProviderConnected }
        // The timer reads zero right after connecting.
        assertEquals("00:00:00", page.findViewById<TextView>(R.id.textConnectTime).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.imageStart).visibility)
        // Runs two seconds of the main looper, so the notification is refreshed with the current
        // line name and the traffic figures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val note = shadowOf(service.get()).lastForegroundNotification.extras
        assertEquals("Connected: ${ConnectManager.currentLineName}", note.getString("android.title"))
        // No traffic flows, so the upload rate starts at 0 B/s.
        assertTrue(note.getCharSequence("android.text").toString(), note.getCharSequence("android.text")!!.startsWith("Up 0 B/s"))
        // the line list refuses ping and speed while connected
        val lines = Robolectric.buildActivity(LineListActivity::class.java).setup().get() as LineListActivity
        waitFor { lines.rows().childCount == 2 }
        lines.onOptionsItemSelected(RoboMenuItem(ResourceIds.Id.actionSpeed))
        // While connected, the speed option is refused with a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "Disconnect before testing lines" }
        @Suppress("UNCHECKED_CAST")
        assertTrue((lines.rows().adapter as AdapterPlus<Line>).getItems().none { it.speedState == Line.Companion.TestState.Request })
        // disconnect returns the page to idle
        connect.performClick()
        // Clicking connect while connected asks the service to stop.
        waitFor { shadowOf(app).nextStoppedService != null }
        // Destroying the service reports the stop, which should return the state to Stopped.
        service.destroy()
        waitFor { VpnManager.state == VpnState.Stopped }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.textStart).visibility)
        // Once stopped, the timer text is cleared.
        assertEquals("", page.findViewById<TextView>(R.id.textConnectTime).text.toString())
        // a user whose plan expired is refused with the code's message
        panel.users["vpn@panel.test"]!!.apply { planId = panel.addPlan("Pro", 1000).getIntValue("id"); expiredAt = 1000 }
        // Refreshes the user info, so the connect click sees the expired plan.
        UserRepository.info().toBlocking().first()
        connect.performClick()
        waitFor { visibleText(main.window.decorView).contains("Your plan has expired") }
        assertNull(shadowOf(main).nextStartedActivityForResult)
        // The refusal comes before any permission request or service start.
        assertNull(shadowOf(app).nextStartedService)
    }

    private fun FragmentActivity.connectButton() =
        supportFragmentManager.findFragmentById(R.id.fragmentConnect)!!.requireView().findViewById<View>(R.id.btnConnect)

    /**
     * Fifteen rounds of a 20 ms sleep and an idle, about 300 ms in all, so results posted from
     * background threads reach the main looper and run.
     */
    private fun settle() = repeat(15) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun changingLineWhileConnectedReconnectsOnlyOnceTheStopIsReported() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(AppNavigator.mainActivityClass).setup()
        waitFor { ConnectManager.hasCurrentLine() }
        // A null prepare result means no permission prompt, so the click goes straight to starting
        // the service.
        ShadowVpnService.setPrepareResult(null)
        (screen.get() as FragmentActivity).connectButton().performClick()
        var start: Intent? = null
        waitFor { start = shadowOf(app).nextStartedService; start != null }
        val service = Robolectric.buildService(V2RayVpnService::class.java, start).create().startCommand(0, 1)
        waitFor { ConnectManager.isProviderConnected }
        // Posts a line_changed event with an empty payload on the RxBus.
        com.hwangjr.rxbus.RxBus.get().post("line_changed", "")
        waitFor { shadowOf(app).nextStoppedService != null }
        settle()
        // The service must not start again while the stop is still unreported.
        assertNull(shadowOf(app).nextStartedService)
        service.destroy()
        waitFor { VpnManager.state == VpnState.Stopped }
        // Gives the reconnect a second of looper time after the stop is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // peekNextStartedService leaves the intent in place, so the next line can consume it.
        waitFor { shadowOf(app).peekNextStartedService() != null }
        val again = Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitFor { ConnectManager.isProviderConnected }
        again.destroy()
        waitFor { VpnManager.state == VpnState.Stopped }
        // Tears the screen down and drains the looper, so nothing pending spills into the next
        // test.
        screen.pause().stop().destroy()
        settle()
    }

    @Test
    fun leavingTheConnectPageWhileAConnectIsPendingDropsItsResult() {
        val main = Robolectric.buildActivity(AppNavigator.mainActivityClass).setup()
        waitFor { ConnectManager.hasCurrentLine() }
        ShadowVpnService.setPrepareResult(null)
        // crashesDuring collects the throwables raised inside the block; the list must be empty.
        assertEquals(listOf<Throwable>(), crashesDuring {
            (main.get() as FragmentActivity).connectButton().performClick()
            main.pause().stop().destroy()
            // The one-second sleep lets the connect finish after the screen is already destroyed.
            Thread.sleep(1000)
            settle()
        })
    }

    @Test
    fun perAppChoiceReachesTheEngineConfigOnConnect() {
        Robolectric.buildActivity(LineListActivity::class.java).setup()
        // Opening the line list is followed by a wait until a current line is set, so connect
        // below has a line.
        waitFor { ConnectManager.hasCurrentLine() }
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Three apps are installed; only Chat and Maps request INTERNET.
        listOf("Chat" to true, "Maps" to true, "Clock" to false).forEach { (name, internet) ->
            pm.installPackage(PackageInfo().apply {
                packageName = "org.test.${name.lowercase()}"
                if (internet) requestedPermissions = arrayOf("android.permission.INTERNET")
                applicationInfo = ApplicationInfo().apply { packageName = this@apply.packageName; nonLocalizedLabel = name }
            })
        }
        val screen = Robolectric.buildActivity(ProxyAppActivity::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.recycler)
        // Two rows are expected, since Clock requests no INTERNET.
        waitFor { rows.childCount == 2 }
        // Each row shows the app label and then its package name.
        assertEquals(listOf("Chat", "org.test.chat", "Maps", "org.test.maps"), visibleText(rows))
        screen.findViewById<SwitchCompat>(R.id.switchProxy).isChecked = true
        // With per-app proxy on, tapping a row adds the package to splitTunnelApps, one package
        // per line.
        rows.getChildAt(0).performClick()
        waitFor { ConnectManager.splitTunnelApps!!.lines().contains("org.test.chat") }
        // a change while a search hides Chat keeps Chat saved
        screen.findViewById<SearchView>(R.id.search).setQuery("map", false)
        waitFor { visibleText(rows) == listOf("Maps", "org.test.maps") }
        rows.getChildAt(0).performClick()
        waitFor { ConnectManager.splitTunnelApps!!.lines().contains("org.test.maps") }
        assertTrue(ConnectManager.splitTunnelApps!!.lines().contains("org.test.chat"))
        // routing mode, IPv6 and UDP from the settings screen
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val prefs = settings.fragmentManager.findFragmentById(R.id.fragmentSetting) as SettingActivity.SettingsFragment
        // The listener is called directly with "1"; the engine config below must then hold
        // BYPASS_LAN's ordinal.
        prefs.routingMode.onPreferenceChangeListener.onPreferenceChange(prefs.routingMode, "1")
        // Each switch is clicked only while off, so both end up on whatever their earlier state.
        if (!prefs.forwardIpv6.isChecked) prefs.forwardIpv6.performClick(prefs.preferenceScreen)
        if (!prefs.forwardUDP.isChecked) prefs.forwardUDP.performClick(prefs.preferenceScreen)
        // Connecting writes the engine config; both success and failure are ignored, because only
        // the stored values are checked.
        ConnectManager.connect(screen).subscribe({}, {})
        // Reads the config store named _v2ray_config to see what the engine will receive.
        val engine = DataStore("_v2ray_config")
        assertEquals(RouteMode.BYPASS_LAN.ordinal.toString(), engine.getString("pref_routing_mode"))
        assertTrue(engine.getBoolean("pref_forward_ipv6", false) && engine.getBoolean("pref_forward_udp", false))
        assertTrue(engine.getBoolean("pref_per_app_proxy", false))
        assertTrue(engine.getStringSet("pref_per_app_proxy_set")!!.contains("org.test.maps"))
        // Reset turns per-app proxy off and clears the saved choice
        fun pick(item: Int) {
            screen.findViewById<View>(R.id.actionMore).performClick()
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
                if (it is ListView) it else (it as ViewGroup).getChildAt(0) as ListView
            }
            menu.performItemClick(null, (0 until menu.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == item }, 0)
        }
        pick(R.id.actionReset)
        // Reset turns per-app proxy off and drops Maps from the saved list.
        assertFalse(ConnectManager.isProxyApp)
        assertFalse(ConnectManager.splitTunnelApps!!.contains("org.test.maps"))
        // Auto selects the listed apps (here those the search shows) that the remote lists name
        val lists = okhttp3.mockwebserver.MockWebServer()
        lists.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        lists.enqueue(okhttp3.mockwebserver.MockResponse().setBody("org.test.maps\norg.other.app"))
        // MockWebServer answers in enqueue order whatever the path, so the first request gets the
        // list and the second a 404.
        lists.enqueue(okhttp3.mockwebserver.MockResponse().setResponseCode(404))
        RemoteConfig.proxyListUrls = listOf(lists.url("/a.txt").toString(), lists.url("/b.txt").toString())
        pick(R.id.actionAuto)
        waitFor { ConnectManager.splitTunnelApps!!.lines().contains("org.test.maps") }
        assertTrue(ConnectManager.isProxyApp)
        // org.other.app is named by the list but not installed, so it is not added; the 404 list
        // adds nothing.
        assertFalse(ConnectManager.splitTunnelApps!!.contains("org.other.app")) // not installed
        lists.shutdown()
    }
}
