/*
 * Tests for the app's persistent stores and small helpers: DataStore and NamedStore, SignHelper,
 * UserSession, DeviceIdKeeper, UserRepository calls against a PanelServer, the OkHttp
 * interceptors, the WebView cookie jar and screen helpers. restart imitates a new process by using
 * reflection to clear MMKV's map of opened stores and UserSession's singleton. After that, the
 * next reads must come from storage, not memory. Tests that need the panel start it and shut it
 * down themselves.
 */
package com.ralvovio.demo

import android.Manifest
import android.os.Looper
import android.webkit.CookieManager
import com.ralvovio.demo.ui.SignInActivity
import com.ralvovio.demo.utils.ChatHelper
import com.ralvovio.presentation.bean.UserEditor
import com.tencent.mmkv.MMKV
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stores keep their values across a restart and keep their own rules. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {

    /** Drops what a new process would not have: the opened stores and the session singleton. */
    private fun restart() {
        // Only these three store names are dropped from the opened map; any other store stays
        // cached as it was.
        MMKV::class.java.getDeclaredField("opened").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).keys.removeAll(listOf("_core_test", "sign_helper", "_user")) }
        // With the singleton nulled, the next getInstance builds a fresh session from what was
        // stored.
        UserSession::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun storesReadBackAfterRestart() {
        DataStore("_core_test").putString("k", "v")
        SignHelper.getInstance().save("ann@panel.test", "secret1", "")
        UserSession.getInstance().login(listOf("session=abc"))
        UserSession.getInstance().setEmail("ann@panel.test")
        restart()
        assertEquals("v", DataStore("_core_test").getString("k"))
        // An anonymous NamedStore on sign_helper reads the raw stored value, without going through
        // SignHelper.
        assertEquals("ann@panel.test", object : NamedStore("sign_helper") {}.getString("username", ""))
        assertTrue(UserSession.getInstance().isLoggedIn)
        // The cookie list saved by login is read back as one header, each cookie followed by a
        // semicolon: "session=abc" gives "session=abc;".
        assertEquals("session=abc;", UserSession.getInstance().getCookieHeader())
        assertEquals("ann@panel.test", UserSession.getInstance().getEmail())
    }

    @Test
    fun passwordIsStoredEncodedAndSignExpiresAfterAnHour() {
        val sign = SignHelper.getInstance()
        sign.save("ann@panel.test", "secret1", "")
        // The raw stored password is not the plain text, yet SignHelper.password gives the plain
        // text back.
        assertNotEquals("secret1", object : NamedStore("sign_helper") {}.getString("password", ""))
        assertEquals("secret1", sign.password)
        // decrypt answers null for this input instead of throwing.
        assertNull(Secrets.decrypt("273C"))
        assertFalse(sign.isSignExpired)
        // last_sign is set two hours back (2 * 3600_000 ms), past the one-hour limit the test name
        // gives.
        sign.putLong("last_sign", System.currentTimeMillis() - 2 * 3600_000L)
        assertTrue(sign.isSignExpired)
    }

    @Test
    fun deviceIdStaysTheSameWithStoragePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val id = DeviceIdKeeper.instance.deviceId
        // The id is 32 characters long, and a second read returns the same id.
        assertEquals(32, id.length)
        assertEquals(id, DeviceIdKeeper.instance.deviceId)
    }

    /** The mended calls: payment query asks order/check, cancel asks order/cancel, password change is signed in. */
    @Test
    fun orderAndPasswordCallsReachTheirEndpoints() {
        val panel = startPanel()
        // The panel URL is stored encrypted under the MD5 of "_h" in _remote_config, so repository
        // calls reach this panel.
        DataStore("_remote_config").writeString(Md5Util.encode("_h"), Secrets.encrypt(panel.baseUrl))
        val plan = panel.addPlan("Basic", 1000)
        panel.addUser("ann@panel.test", "secret1")
        signIn("ann@panel.test", "secret1")
        val paid = UserRepository.order("month_price", plan.getString("id"), "").toBlocking().first()
        // payQuery is false while the order is unpaid and turns true only after the panel marks it
        // paid.
        assertFalse(UserRepository.payQuery(paid).toBlocking().first())
        panel.markPaid(paid)
        assertTrue(UserRepository.payQuery(paid).toBlocking().first())
        val cancelled = UserRepository.order("month_price", plan.getString("id"), "").toBlocking().first()
        UserRepository.orderCancel(cancelled).toBlocking().first()
        // panel.requests records each request path, so the cancel call is checked by its endpoint.
        assertTrue(panel.requests.contains("api/v1/user/order/cancel"))
        // changePassword returns a nullable observable; the password the panel holds afterward
        // shows the call was accepted.
        UserRepository.changePassword(UserEditor().also { it.oldPassword = "secret1"; it.password = "secret2" })!!.toBlocking().first()
        assertEquals("secret2", panel.users.getValue("ann@panel.test").password)
        panel.shutdown()
    }

    /** The HTTP layer: raw-JSON form values are escaped, a null "data" answers, a malformed WebView cookie is skipped. */
    @Test
    fun requestsEscapeJsonAndSkipBadCookies() {
        var sent = ""
        // Interceptors run in the order added, so the second one sees the body as
        // LoggingInterceptor passes it on and answers without any network.
        val client = OkHttpClient.Builder().addInterceptor(LoggingInterceptor.getInstance()).addInterceptor { chain ->
            sent = Buffer().also { chain.request().body()!!.writeTo(it) }.readUtf8()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "{\"data\":null}")).build()
        }.build()
        val form = FormBody.Builder().add("note", "say \"hi\"").build()
        // A URL ending in __raw_json makes the form go out as a JSON object, with the value's
        // quotes escaped.
        val answer = client.newCall(Request.Builder().url("http://127.0.0.1/a__raw_json").post(form).build()).execute()
        // A reply whose data is null comes back as {'value':'null'}.
        assertEquals("{'value':'null'}", answer.body()!!.string())
        assertEquals("{\"note\":\"say \\\"hi\\\"\"}", sent)
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1")
        // A cookie with no name=value pair is dropped, leaving only sid.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "flag")
        val cookies = HttpClientFactory.WebViewCookieJar().loadForRequest(HttpUrl.get("http://127.0.0.1/"))
        assertEquals(listOf("sid"), cookies.map { it.name() })
    }

    /** Screen helpers: loading shown from a worker thread, chat without a context, a login check that waits for sign-in. */
    @Test
    fun screenHelpersWorkFromAnyThreadAndAfterSignIn() {
        // Logs out first, so checkLogin below has to wait for a sign-in.
        if (UserSession.getInstance().isLoggedIn) UserSession.getInstance().logout()
        val screen = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // showLoading is called off the main thread; after join, the looper is idled so work it
        // posted runs before the dialog is checked.
        Thread { screen.showLoading() }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // A null context must not throw.
        ChatHelper.openChat(null)
        var checked = false
        // The callback runs only after login and a turn of the main looper.
        screen.checkLogin { checked = true }
        UserSession.getInstance().login(listOf("session=abc"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(checked)
    }
}
