/*
 * Drives the support screens in Robolectric against a local panel server, with a user signed in:
 * the notice popup and notice list, creating, replying to and closing a ticket, the feedback mail
 * and group actions, and the in-app web page. setUp starts the panel, adds and signs in one user
 * and clears recorded dialogs, so every test starts with a session and no dialog history. tearDown
 * shuts the panel down. Tests move between screens with nextScreen and poll for asynchronous
 * results with waitFor. They read what a screen shows through visibleText of its decor view.
 */
package com.ralvovio.demo.ui

import com.ralvovio.demo.launchApp
import com.ralvovio.demo.signIn
import com.ralvovio.demo.reachedBySplash
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.DataStore
import com.ralvovio.demo.Md5Util
import com.ralvovio.demo.Secrets
import com.ralvovio.demo.widget.webview.JsNativeInterfaceImpl
import com.ralvovio.demo.R
import com.ralvovio.demo.nextScreen
import com.ralvovio.demo.startPanel
import com.ralvovio.demo.visibleText
import com.ralvovio.demo.waitFor
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.presentation.vm.user.NoticeViewModel
import com.ralvovio.stubs.PanelServer
import java.net.ServerSocket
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Notices, tickets, feedback and the in-app web page against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * A fresh panel is created in setUp for every test and shut down in tearDown. Tests add data
     * and config to it before opening the screens that read them.
     */
    private lateinit var panel: PanelServer

    @Before
    fun setUp() {
        // The order matters: the panel is started and passed through reachedBySplash before any
        // user exists, and signIn runs only after addUser, so the credentials exist on the panel.
        panel = startPanel().reachedBySplash()
        val user = panel.addUser("ann@panel.test", "secret1")
        signIn(user.email, "secret1")
        // Clears the dialogs recorded during sign-in, so that getLatestDialog and the
        // getShownDialogs count see only the dialogs each test opens.
        ShadowDialog.reset()
    }

    @After
    fun tearDown() = panel.shutdown()

    /**
     * setup takes the activity through create, start and resume and returns the running instance.
     * It is used for screens opened directly rather than through navigation.
     */
    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /**
     * Collects the shown text under the activity's decor view with visibleText. Callers check the
     * result with contains and containsAll.
     */
    private fun text(screen: Activity) = visibleText(screen.window.decorView)

    /**
     * Resets recorded toasts first, so an older toast cannot satisfy the wait. It then runs the
     * action, polls until a toast appears and returns the latest one's text. If the action shows
     * several toasts, only the last is returned.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun noticePopsUpOnceAndTheListShowsAll() {
        // The notice setting and both notices are put on the panel before launchApp, so the app
        // sees them on its first start.
        panel.config["notice"] = 3
        panel.addNotice("Old news", "Earlier")
        panel.addNotice("Maintenance", "Tonight")
        nextScreen(launchApp())
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The popup shows the notice added last, not the older one.
        assertTrue(visibleText(ShadowDialog.getLatestDialog().window!!.decorView).contains("Maintenance"))
        // Records how many dialogs have been shown, so the second launch can be checked for adding
        // none.
        val shown = ShadowDialog.getShownDialogs().size
        val again = nextScreen(launchApp()) as FragmentActivity
        var answered = false
        // Observing the second launch's notice view model waits for its data to arrive. Only then
        // has the app had its chance to pop the notice up again.
        ViewModelProvider(again).get(NoticeViewModel::class.java).observerData(again, Observer { answered = true })
        waitFor { answered }
        // The count matches the one after the first launch, so a notice already seen does not pop
        // up a second time.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        val list = open(NotificationActivity::class.java)
        // The list shows both notices, not only the one that popped up.
        waitFor { text(list).containsAll(listOf("Maintenance", "Old news")) }
        // offline, a list whose host cannot be reached shows its error page
        shadowOf(list.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Binding port 0 picks a free port, and closing the socket at once leaves a port with
        // nothing listening, so requests to it are refused.
        val closed = ServerSocket(0).use { it.localPort }
        // Overwrites the app's stored remote config entry, using the app's own key derivation and
        // encryption, with an address on the closed port. The next list screen therefore loads
        // from a host it cannot reach.
        DataStore("_remote_config").writeString(Md5Util.encode("_h"), Secrets.encrypt("http://127.0.0.1:$closed/"))
        val failed = open(NotificationActivity::class.java)
        // With no active network and the unreachable address, the second list screen shows the
        // plus_list_error_hint string.
        waitFor { text(failed).contains(failed.getString(R.string.plus_list_error_hint)) }
    }

    @Test
    fun webPageTitleHeadersAndJsClose() {
        val from = open(FeedbackActivity::class.java)
        // Opens the web page with a title, the panel's help URL and one extra header. nextScreen
        // then returns the started page.
        AppNavigator.openWebPage(from, "Help", panel.baseUrl + "help", mapOf("Accept-Language" to "en"))
        val page = nextScreen(from)
        // The shadow records what the content WebView was last asked to load, and with which extra
        // headers.
        val web = shadowOf(page.findViewById<WebView>(R.id.plus_content_view))
        assertEquals(panel.baseUrl + "help", web.lastLoadedUrl)
        assertEquals(mapOf("Accept-Language" to "en"), web.lastAdditionalHttpHeaders)
        // The title passed to openWebPage is shown on the page.
        assertTrue(text(page).contains("Help"))
        (web.getJavascriptInterface("androidEvent") as JsNativeInterfaceImpl).jsCallback("close", "")
        // The jsCallback call above goes through the androidEvent interface, as a script in the
        // page would call it. Its close event has finished the activity.
        assertTrue(page.isFinishing)
    }

    @Test
    fun webPageTrustsOnlyThePanelHostAndIgnoresSubResourceErrors() {
        val from = open(FeedbackActivity::class.java)
        AppNavigator.openWebPage(from, "Help", panel.baseUrl + "help")
        val view = nextScreen(from).findViewById<WebView>(R.id.plus_content_view)
        // The WebViewClient installed by the page is called directly, to check each decision it
        // makes.
        val client = shadowOf(view).webViewClient
        // A URL on another host that carries the panel address only in its query string leaves
        // lastAdditionalHttpHeaders null, so no load with headers happens for it.
        client.shouldOverrideUrlLoading(view, "http://other.test/?next=" + panel.baseUrl)
        assertNull(shadowOf(view).lastAdditionalHttpHeaders)
        // A URL on the panel host is loaded with extra headers that include Cookie.
        client.shouldOverrideUrlLoading(view, panel.baseUrl + "plan")
        assertTrue(shadowOf(view).lastAdditionalHttpHeaders!!.containsKey("Cookie"))
        var proceeded = false
        // An SSL error for a host other than the panel's must not call proceed. The anonymous
        // handler records whether proceed was called.
        client.onReceivedSslError(view, object : SslErrorHandler() { override fun proceed() { proceeded = true } },
            SslError(SslError.SSL_UNTRUSTED, SslCertificate("a", "b", Date(), Date()), "https://mars.other.test/"))
        assertFalse(proceeded)
        // A failed sub-resource request (isForMainFrame false) for a panel image must leave the
        // WebView visible, so one broken image does not hide the page.
        client.onReceivedError(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(panel.baseUrl + "logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() { override fun getErrorCode() = -2; override fun getDescription() = "" })
        assertEquals(View.VISIBLE, view.visibility)
    }

    @Test
    fun ticketCreateReplyAndClose() {
        // The controller is kept so the list can later be taken through pause and back to resume,
        // after which the new ticket must be listed.
        val controller = Robolectric.buildActivity(TicketListActivity::class.java).setup()
        val list = controller.get()
        list.findViewById<View>(R.id.btnCreate).performClick()
        val create = nextScreen(list)
        // Confirming the empty form must give exactly this toast text.
        assertEquals("The subject field is required", toastAfter { create.findViewById<View>(R.id.btnConfirm).performClick() })
        create.findViewById<EditText>(R.id.inputTitle).setText("No traffic")
        create.findViewById<EditText>(R.id.inputContent).setText("Lines do not connect")
        create.findViewById<View>(R.id.btnConfirm).performClick()
        // With title and content filled in, confirm finishes the create screen. waitFor covers the
        // round trip to the panel.
        waitFor { create.isFinishing }
        // Taking the list through stop and back to resume, as when returning from the create
        // screen, is what makes it show the new ticket.
        controller.pause().stop().restart().start().resume()
        waitFor { text(list).contains("No traffic") }
        // Clicks the first row of the inner RecyclerView. That row's view holder exists because
        // the list was laid out during the earlier wait.
        list.findViewById<PlusDefaultRecyclerView>(R.id.recycler).recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val ticket = nextScreen(list)
        waitFor { text(ticket).contains("Lines do not connect") }
        ticket.findViewById<View>(R.id.btnReply).performClick()
        // The reply button opens a dialog holding the input and the send button. It is taken as
        // the latest dialog right after the click.
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.input).setText("Still broken")
        sheet.findViewById<View>(R.id.btnSend).performClick()
        // Both conditions must hold: the reply shows on the ticket, and the sheet has closed.
        waitFor { text(ticket).contains("Still broken") && !sheet.isShowing }
        ticket.findViewById<View>(R.id.btnClose).performClick()
        waitFor { text(ticket).contains(ticket.getString(R.string.ticket_status_close)) }
        // single throws unless the panel holds exactly one ticket. After closing, that ticket's
        // status is 1.
        assertEquals(1, panel.tickets.values.single().status)
    }

    @Test
    fun feedbackMailAndTelegramActions() {
        val screen = open(FeedbackActivity::class.java)
        screen.findViewById<View>(R.id.btnEmail).performClick()
        // The first tap starts an ACTION_SENDTO intent with a mailto address. Robolectric only
        // records the intent.
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        // From here on, starting an intent that no activity resolves fails. Nothing handles
        // mailto, so the second tap falls back to a dialog that shows the address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        screen.findViewById<View>(R.id.btnEmail).performClick()
        assertTrue(visibleText(ShadowDialog.getLatestDialog().window!!.decorView).contains("feedback@mail.example"))
        // With the same check on, the group button has nothing to open and shows the group error
        // toast.
        assertEquals(screen.getString(R.string.error_telegram_group), toastAfter { screen.findViewById<View>(R.id.btnTelegram).performClick() })
    }
}
