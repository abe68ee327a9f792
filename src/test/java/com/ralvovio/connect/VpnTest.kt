package com.ralvovio.connect

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.launch
import com.ralvovio.demo.nextScreen
import com.ralvovio.demo.UserRepository
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.demo.startPanel
import com.ralvovio.demo.ui.LineListActivity
import com.ralvovio.demo.visibleText
import com.ralvovio.demo.waitFor
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.stubs.PanelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import java.net.InetAddress
import java.net.ServerSocket

/** Issue 9: the VPN screens against the stand-in panel and the v2ray stand-in. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    private lateinit var panel: PanelServer
    private val servers = List(2) { ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")) }

    @Before
    fun setUp() {
        panel = startPanel()
        // the splash finds the panel as the app's host
        val app = RuntimeEnvironment.getApplication()
        if (RemoteConfig.getBaseUrl() != panel.baseUrl) nextScreen(launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        panel.addLine("Germany 01", "127.0.0.1", servers[0].localPort)
        panel.addLine("香港 02", "127.0.0.1", servers[1].localPort)
        panel.addUser("vpn@panel.test", "secret1", expiredAt = System.currentTimeMillis() / 1000 + 86400)
        UserRepository.login(UserEditor().also { it.email = "vpn@panel.test"; it.password = "secret1" }).toBlocking().first()
        UserRepository.info().toBlocking().first()
    }

    @After
    fun tearDown() {
        servers.forEach { it.close() }
        panel.shutdown()
    }

    private fun Activity.rows(): RecyclerView = findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).recycler

    @Test
    fun linesAreParsedStoredListedAndPicked() {
        val screen = Robolectric.buildActivity(LineListActivity::class.java).setup().get()
        waitFor { screen.rows().childCount == 2 }
        val text = visibleText(screen.window.decorView)
        assertTrue(text.toString(), text.containsAll(listOf("Germany", "01", "香港(中国)", "02")))
        assertEquals(setOf("Germany 01", "香港 02"), LineDatabase.lineDao.getAll().map { it.name }.toSet())
        @Suppress("UNCHECKED_CAST") val picked = (screen.rows().adapter as AdapterPlus<Line>).getItems()[1]
        screen.rows().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(picked.name, ConnectManager.getCurrentLine()?.name)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun speedAndPingMeasureEachLine() {
        val screen = Robolectric.buildActivity(LineListActivity::class.java).setup().get() as LineListActivity
        waitFor { screen.rows().childCount == 2 }
        @Suppress("UNCHECKED_CAST") val lines = (screen.rows().adapter as AdapterPlus<Line>).getItems()
        screen.onOptionsItemSelected(RoboMenuItem(ResourceIds.Id.actionSpeed))
        waitFor { lines.all { it.speedState == Line.Companion.TestState.Finish } }
        assertTrue(lines.all { it.speed >= 0 })
        screen.onOptionsItemSelected(RoboMenuItem(ResourceIds.Id.actionPing))
        waitFor { lines.all { it.pingState == Line.Companion.TestState.Finish } }
        assertTrue(lines.all { it.ping >= 0 })
    }
}
