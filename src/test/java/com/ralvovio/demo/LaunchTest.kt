/*
 * Robolectric tests of the launch flow, the main screens, the page fragments and the settings
 * against a PanelServer. setUp starts the panel and, if RemoteConfig's base URL does not yet match
 * it, runs one splash so the app resolves this panel. It then logs out any session left by an
 * earlier test, and tearDown shuts the panel down. Screen changes are followed with nextScreen,
 * which waits for the started intent and launches it.
 */
package com.ralvovio.demo

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvovio.connect.ConnectConfig
import com.ralvovio.connect.RouteMode
import com.ralvovio.demo.ui.*
import com.ralvovio.presentation.remote.RemoteConfig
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The launch, the main screens and the settings, against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Set in setUp; some tests change its config, users or version before driving the app.
     */
    private lateinit var panel: PanelServer
    /**
     * A getter, so each read asks RuntimeEnvironment for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        panel = startPanel().reachedBySplash()
        // Tests start logged out, so a launch goes to sign-in unless a test signs in.
        if (UserSession.getInstance().isLoggedIn) UserSession.getInstance().logout()
    }

    @After
    fun tearDown() = panel.shutdown()

    private fun signIn(email: String = "ann@panel.test", password: String = "secret1") {
        // Adds the user only when the email is missing, so a user a test added with a plan and
        // balance is kept.
        panel.users[email] ?: panel.addUser(email, password)
        // Fully qualified so it calls the top-level signIn in TestPanel rather than this method.
        com.ralvovio.demo.signIn(email, password)
    }

    private fun splash() = launchApp()

    @Test
    fun launchFetchesConfigThenOpensSignInOrMain() {
        panel.config["email"] = "help@panel.test"
        // loginless switched on with no loginless link is not loginless
        panel.config["loginless"] = 1
        panel.config["loginless_link"] = ""
        // No one is signed in after setUp, so the splash ends on sign-in, with the contact email
        // taken from the fetched config.
        assertEquals(SignInActivity::class.java, nextScreen(splash()).javaClass)
        assertEquals("help@panel.test", RemoteConfig.getContactEmail())
        signIn()
        // After sign-in, the same launch ends on whichever class AppNavigator names as the main
        // screen.
        assertEquals(AppNavigator.mainActivityClass, nextScreen(splash()).javaClass)
    }

    @Test
    fun launchWithConfigServerDownStillOpensSignIn() {
        // With no panel answering, the config fetch fails and the splash still ends on sign-in.
        panel.shutdown()
        assertEquals(SignInActivity::class.java, nextScreen(splash()).javaClass)
    }

    @Test
    fun drawerHeaderShowsTheSignedInUsersPlan() {
        val expiry = System.currentTimeMillis() / 1000 + 86400
        // A balance of 1250 is shown as "12.50", and transferEnable of 2L shl 30 (2147483648
        // bytes) is shown as "2.00GB".
        panel.addUser("ann@panel.test", "secret1", planId = 1, expiredAt = expiry).apply { balance = 1250; transferEnable = 2L shl 30 }
        signIn()
        val main = Robolectric.buildActivity(MainDrawerActivity::class.java).setup().get()
        fun header(id: Int) = main.findNavHeaderView<android.widget.TextView>(id)!!.text.toString()
        // The header fills in only after user info is fetched, so the test waits on the balance
        // before reading the other fields.
        waitFor { header(R.id.textMoney) == "12.50" }
        assertEquals("Email: ann@panel.test", header(R.id.textEmail))
        // The expiry is in seconds, so it is multiplied by 1000 before being formatted in the
        // default time zone.
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiry * 1000), header(R.id.textVipExpireDate))
        assertEquals("2.00GB", header(R.id.textTrafficTotal))
        mapOf(R.id.actionSetting to SettingActivity::class.java, R.id.actionShare to ShareActivity::class.java,
            R.id.btnExcharge to PayRechargeActivity::class.java, R.id.layoutTicket to TicketListActivity::class.java,
            R.id.layoutPassword to UpdatePasswordActivity::class.java, R.id.btnOrder to OrderListActivity::class.java,
            R.id.layoutInvite to InviteActivity::class.java).forEach { (id, screen) ->
            main.findNavHeaderView<View>(id)!!.performClick()
            // nextScreen takes the started intent, so each pass sees only the screen its own click
            // opened.
            assertEquals(screen, nextScreen(main).javaClass)
        }
        val dayNight = main.findNavHeaderView<View>(R.id.actionDayNight)!!
        dayNight.performClick()
        // The expected mode follows the toggle's selected state after the click: night when
        // selected, day otherwise.
        assertEquals(if (dayNight.isSelected) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun mainNewOpensItsThreeTabs() {
        signIn()
        val main = Robolectric.buildActivity(MainNewActivity::class.java).setup().get()
        // Idling lets the pager and bottom navigation finish their setup before items are
        // selected.
        shadowOf(Looper.getMainLooper()).idle()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigate)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // Selecting About, Discover and Connect must move the pager to pages 2, 1 and 0.
        listOf(R.id.actionAbout to 2, R.id.actionDiscover to 1, R.id.actionConnect to 0).forEach { (item, page) ->
            nav.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page, pager.currentItem)
        }
        // The fragment manager holds exactly these three page fragments as ParentFragment
        // instances.
        assertEquals(setOf(MainConnectFragment3::class.java, MainStorePageFragment::class.java, MainMineFragment::class.java),
            main.supportFragmentManager.fragments.filterIsInstance<ParentFragment>().map { it.javaClass }.toSet())
        val mine = main.supportFragmentManager.fragments.first { it is MainMineFragment }.requireView()
        // The Mine page shows the user's name only after a background fetch, so the test waits for
        // it.
        waitFor { mine.findViewById<android.widget.TextView>(R.id.textName).text.toString() == "ann" }
    }

    @Test
    fun pagesLetGoOfTheirViewWhenItIsDestroyed() {
        signIn()
        // A plain FragmentActivity hosts the two pages, so only the pages' own code runs.
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val connect = MainConnectFragment2()
        val web = ParentPlusWebFragment()
        val pages = host.supportFragmentManager
        pages.beginTransaction().add(android.R.id.content, connect).add(android.R.id.content, web).commitNow()
        val webView = web.requireView().findViewById<android.webkit.WebView>(R.id.plus_content_view)
        // Detaching destroys the pages' views; the web page must destroy its WebView then.
        pages.beginTransaction().detach(connect).detach(web).commitNow()
        assertTrue(shadowOf(webView).wasDestroyCalled())
        // A sign-in status posted on the bus after the views are gone must not make any handler
        // throw on the main thread.
        assertEquals(listOf<Throwable>(), crashesDuring {
            com.hwangjr.rxbus.RxBus.get().post("sign_in_status_changed", AuthManager.SignInStatus.User)
            shadowOf(Looper.getMainLooper()).idle()
        })
    }

    @Test
    fun settingsPersistToConnectConfigAndUpdateDownloads() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val fragment = settings.fragmentManager.findFragmentById(R.id.fragmentSetting) as SettingActivity.SettingsFragment
        // Calls the change listener directly with index "2", as if that entry were picked.
        fragment.routingMode.onPreferenceChangeListener.onPreferenceChange(fragment.routingMode, "2")
        assertEquals("Bypass mainland China", fragment.routingMode.entries[2].toString())
        assertEquals(RouteMode.BYPASS_CHN, ConnectConfig.route)
        val ipv6 = ConnectConfig.isIpv6
        val udp = ConnectConfig.isUdp
        // Each toggle flips its own ConnectConfig flag and leaves the other unchanged.
        fragment.forwardIpv6.performClick(fragment.preferenceScreen)
        assertEquals(!ipv6, ConnectConfig.isIpv6)
        assertEquals(udp, ConnectConfig.isUdp)
        fragment.forwardUDP.performClick(fragment.preferenceScreen)
        assertEquals(!udp, ConnectConfig.isUdp)
        fragment.perAppProxy.performClick(fragment.preferenceScreen)
        assertEquals(ProxyAppActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        // A version code one above the app's own, so the app treats 9.9.9 as an update.
        panel.publishVersion(AndroidUtils.getVersionCode() + 1, "9.9.9")
        fragment.version!!.performClick(fragment.preferenceScreen)
        var install: Intent? = null
        // The install intent comes after the APK download, so the test polls for it.
        waitFor { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(panel.requests.contains("client/download/app-9.9.9.apk"))
        // the panel's refusal is shown and the app goes on
        panel.version = com.alibaba.fastjson.JSONObject().fluentPut("code", 1).fluentPut("msg", "No release")
        fragment.version!!.performClick(fragment.preferenceScreen)
        waitFor { ShadowToast.getTextOfLatestToast() == "No release" }
    }
}
