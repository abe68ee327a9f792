/*
 * Checks that the splash fetches the panel's config and that RemoteConfig reads each served value
 * back, including the base URL of the panel it came from. A second test sends a JSON POST through
 * a client built with ApiInterceptor.create against a loopback MockWebServer. The body must reach
 * the server unchanged, and a top-level JSON array reply must reach the caller unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the interceptor is internal to the app
package com.ralvovio.presentation.remote

import com.ralvovio.demo.launchApp
import com.ralvovio.demo.nextScreen
import com.ralvovio.demo.startPanel
import java.net.InetAddress
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The remote config the splash loads: fetched from the panel, stored, and read back by the app. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @Test
    fun splashStoresTheServedConfig() {
        // Before any config the defaults hold (they were ignored and read as 0/false).
        assertTrue(RemoteConfig.isCheckinEnabled())
        assertTrue(RemoteConfig.isHideRegion())

        val panel = startPanel()
        // These values are set before launchApp, so the splash's fetch sees them. checkin 0 turns
        // that flag off, and captcha_login 3 comes back unchanged from getSignInCaptcha.
        panel.config.fluentPut("checkin", 0).fluentPut("crisp", "site-1").fluentPut("ad_switch", 1)
            .fluentPut("email", "help@panel.test").fluentPut("captcha_login", 3)
        nextScreen(launchApp())

        assertFalse(RemoteConfig.isCheckinEnabled())
        assertEquals(3, RemoteConfig.getSignInCaptcha())
        assertEquals("site-1", RemoteConfig.crispWebsiteId)
        assertTrue(RemoteConfig.isAdSwitchOn())
        assertEquals("help@panel.test", RemoteConfig.getContactEmail())
        // The stored base URL is the panel the splash fetched from.
        assertEquals(panel.baseUrl, RemoteConfig.getBaseUrl())
        panel.shutdown()
    }

    @Test
    fun interceptorKeepsJsonBodiesAndArrayReplies() {
        val server = MockWebServer()
        // Binds to loopback on a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.enqueue(MockResponse().setBody("""[{"id":1}]"""))
        val client = OkHttpClient.Builder().addInterceptor(ApiInterceptor.create()).build()
        val json = RequestBody.create(MediaType.parse("application/json"), """{"a":1}""")
        val reply = client.newCall(Request.Builder().url(server.url("/x")).post(json).build()).execute()
        // The server receives the body byte for byte, so the interceptor did not rewrite the JSON
        // request.
        assertEquals("""{"a":1}""", server.takeRequest().body.readUtf8())
        // A reply that is a top-level array, not an object, reaches the caller as served.
        assertEquals("""[{"id":1}]""", reply.body()!!.string())
        server.shutdown()
    }
}
