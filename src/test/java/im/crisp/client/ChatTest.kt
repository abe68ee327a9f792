/*
 * Runs the chat SDK's activity, dialogs and data cache in Robolectric against one local chat
 * server, created lazily once for the whole test class. openChat configures the SDK with the
 * server's website id, lets the app's chat helper start the chat from a plain activity, and builds
 * ChatActivity from the recorded intent. withChat closes the activity afterwards, so the next open
 * starts its socket again. Checks wait on the shared DataCache singleton, on the server's recorded
 * sessions and join events, and on views found by walking the window's view tree. The cache keeps
 * its session between tests, so some tests clear it first or last.
 */
package im.crisp.client

import android.content.DialogInterface
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralvovio.demo.launchApp
import com.ralvovio.demo.nextScreen
import com.ralvovio.demo.startPanel
import com.ralvovio.demo.utils.ChatHelper
import com.ralvovio.stubs.ChatServer
import im.crisp.client.ui.message.MessageListAdapter
import im.crisp.client.bus.CrispBus
import im.crisp.client.cache.DataCache
import im.crisp.client.internal.data.content.IdentityMessage
import im.crisp.client.internal.model.ChatMessage
import im.crisp.client.internal.model.content.TextContent
import im.crisp.client.json.GsonHolder
import im.crisp.client.model.base.event.MessageReceivedEvent
import im.crisp.client.model.base.event.MessageSentEvent
import im.crisp.client.model.base.event.Session
import im.crisp.client.internal.model.ChatEvent.ChatEventType
import im.crisp.client.internal.model.PreviewContent
import im.crisp.client.internal.model.content.MessageContent
import im.crisp.client.ui.dialog.AttachmentDialog
import im.crisp.client.ui.dialog.ErrorDialog
import im.crisp.client.ui.dialog.HelpdeskDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Date
import java.util.EnumSet
import java.util.TreeMap

/** A fragment that keeps the result codes a dialog sends it. */
class ResultTarget : Fragment() {
    val codes = mutableListOf<Int>()
    /**
     * Appends every result code in the order received; request code and data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) { codes += resultCode }
}

/** The live chat, opened as the app opens it, against the stand-in chat servers. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    companion object {
        // One server for the process: the SDK reads its three addresses once.
        val server: ChatServer by lazy {
            // setServiceUrls runs inside also, before the lazy value is returned, so whichever
            // test first touches server has the SDK pointed at it before configure runs. The
            // seeded gifs and articles back the gif search and helpdesk checks.
            ChatServer().start().also {
                Crisp.setServiceUrls(it.relayUrl, it.settingsUrl, it.imageUrl)
                it.seedGif("https://127.0.0.1:1/cat.gif", "cat kitten")
                it.seedGif("https://127.0.0.1:1/dog.gif", "dog")
                it.seedArticle("en", "vpn-setup", "How to set up the VPN", "Tap connect.")
                it.seedArticle("en", "billing", "Billing help", "Plans and orders.")
            }
        }
        /**
         * Fragment tag under which ChatActivity shows its dialogs. The helpdesk and error dialogs
         * are looked up by it.
         */
        const val DIALOG = "im.crisp.client.dialog"
    }

    /**
     * The join count taken when a chat opens. joined waits until the server counts more joins than
     * this.
     */
    private var joinsBefore = 0

    /**
     * Counts join events over every server session, so both a rejoin of a saved session and a join
     * of a new one raise the total.
     */
    private fun joins() = server.sessions.values.sumOf { s -> s.events.count { it == "join" } }

    private fun openChat(): ActivityController<ChatActivity> {
        // Taken before configure, so only the joins this open causes are counted afterwards.
        joinsBefore = joins()
        Crisp.configure(server.websiteId) // what ChatHelper.configure does with the config's Crisp key
        // A plain activity is enough to launch from. Its shadow records the chat intent instead of
        // starting it.
        val page = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        ChatHelper.openChat(page) // the connect page's floating button
        // ChatActivity is built from the recorded intent, so it gets whatever extras the helper
        // put in.
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(page).nextStartedActivity).setup()
    }

    /** Opens the chat, runs the checks and closes it, so the next open starts the socket again. */
    private fun withChat(checks: (ActivityController<ChatActivity>) -> Unit) {
        val chat = openChat()
        try {
            checks(chat)
        } finally {
            // Runs even when a check fails. Destroying the activity lets go of its socket, so the
            // next open joins again.
            chat.pause().stop().destroy()
        }
    }

    /**
     * Null until the SDK has saved a session in the cache.
     */
    private fun sessionId() = DataCache.getDefault().session?.sessionId

    /**
     * Polls for up to the given seconds, at most about 300 rounds at the default 15. Each round
     * first idles the main looper so posted UI work runs, then checks, then sleeps 50 ms so socket
     * threads can deliver. A timeout throws a plain AssertionError.
     */
    private fun waitFor(seconds: Int = 15, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ok()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Returns the session id only once three things hold: the server counted a join since
     * openChat, the cache holds a session, and the activity has its content view. The id is read
     * after the wait, so it is the session that joined.
     */
    private fun joined(chat: ActivityController<ChatActivity>): String {
        waitFor { joins() > joinsBefore && sessionId() != null && chat.get().findViewById<View>(android.R.id.content) != null }
        return sessionId()!!
    }

    /**
     * Collects this view and every descendant that is an instance of the given type, depth first
     * with each parent before its children. It finds SDK views by type, text or hint rather than
     * by id.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

    private inline fun <reified T : View> View.all(): List<T> = all(T::class.java)

    private fun ActivityController<ChatActivity>.root(): View = get().window.decorView

    /**
     * The compose field is told apart from other edit texts, such as the gif search field, by its
     * hint.
     */
    private fun compose(chat: ActivityController<ChatActivity>) =
        chat.root().all<EditText>().first { it.hint == chat.get().getString(R.string.crisp_compose_hint) }

    /** Types [text] and taps send, as the visitor does, until the server has its copy. */
    private fun send(chat: ActivityController<ChatActivity>, id: String, text: String) {
        compose(chat).setText(text)
        // first throws NoSuchElementException if no button shows the send text.
        chat.root().all<Button>().first { it.text == chat.get().getString(R.string.crisp_compose_send) }.performClick()
        // Waits on the messages the server stored for this session, not on the UI, so send returns
        // only once the server holds the text. The !! throws if the server does not know the id.
        waitFor { server.sessions[id]!!.messages.any { it["content"] == text } }
    }

    @Test
    fun opensChatCreatesSessionThenJoinsTheSavedOne() {
        DataCache.getInstance(RuntimeEnvironment.getApplication()).clearSession() // a first start
        // Sessions already on the shared server from earlier tests.
        val before = server.sessions.size
        var id = ""
        withChat { chat ->
            id = joined(chat)
            // The first open creates exactly one new session.
            assertEquals(before + 1, server.sessions.size)
        }
        // The second open joins the id saved in the cache.
        withChat { chat -> assertEquals(id, joined(chat)) }
        // That session has two joins, one for each open.
        assertEquals(2, server.sessions[id]!!.events.count { it == "join" })
        // No further session was made.
        assertEquals(before + 1, server.sessions.size)
    }

    @Test
    fun sessionDroppedAfterAnOperatorWroteIsReplaced() {
        var id = ""
        withChat { chat ->
            id = joined(chat)
            // postOperatorMessage returns the message's fingerprint, and the cache is then polled
            // for it.
            val fingerprint = server.postOperatorMessage(id, "Hi, Ann here")
            waitFor { DataCache.getDefault().getMessage(fingerprint) != null }
        }
        server.sessions.remove(id) // expired on the server: joining it now gives invalid_session
        withChat { chat ->
            val next = joined(chat)
            // A new session replaces the dropped one instead of the chat failing.
            assertTrue(next != id)
            // The new session takes messages: send waits until the server stores this text under
            // the new id.
            send(chat, next, "still there?")
        }
    }

    @Test
    fun sendsTextAndShowsOperatorReplyAndTyping() = withChat { chat ->
        val id = joined(chat)
        send(chat, id, "hello there")
        waitFor { DataCache.getDefault().pendingMessages.isEmpty() } // pending until the server acknowledges

        val fingerprint = server.postOperatorMessage(id, "Hi, Ann here")
        waitFor { DataCache.getDefault().getMessage(fingerprint) != null }
        waitFor { chat.root().all<TextView>().any { it.text.toString() == "Hi, Ann here" } } // a row in the message list
        server.operatorTyping(id, true)
        // While the operator types, the typing indicator sits in the cache under the fixed key
        // -10003L. It is removed once typing stops.
        waitFor { DataCache.getDefault().getMessage(-10003L) != null }
        server.operatorTyping(id, false)
        waitFor { DataCache.getDefault().getMessage(-10003L) == null }
    }

    @Test
    fun contactPromptChecksEmailAndSendsIt() = withChat { chat ->
        val id = joined(chat)
        waitFor { DataCache.getDefault().settings != null } // the prompt's fields come from the settings
        CrispBus.getInstance().notifyDeadBannerClicked() // the prompt, as after a first message
        waitFor { DataCache.getDefault().getMessage(-10002L) != null }
        // The prompt is cached under key -10002L as an IdentityMessage, whose options list the
        // contact fields offered.
        val prompt = DataCache.getDefault().getMessage(-10002L)!!.content as IdentityMessage
        assertEquals(listOf("email", "phone"), prompt.options.map { it.key }) // both, as the settings say

        // submitEmail returns true for this address too. The refusal comes from the server
        // afterwards.
        assertTrue(CrispBus.getInstance().submitEmail("ann@mail.x"))
        waitFor { !DataCache.getDefault().session!!.hasContact(EnumSet.of(ChatEventType.EMAIL)) } // the server's invalid-format error drops it
        // The server stored no e-mail for the session.
        assertNull(server.sessions[id]!!.email)

        CrispBus.getInstance().notifyDeadBannerClicked()
        waitFor { DataCache.getDefault().getMessage(-10002L) != null }
        val alert = chat.get().findViewById<TextView>(R.id.alert) // with the prompt back, the alert tells of the refusal
        waitFor { alert.visibility == View.VISIBLE && alert.text.toString() == chat.get().getString(R.string.chat_chat_alerts_email_invalid) }
        assertTrue(CrispBus.getInstance().submitEmail("ann@example.com"))
        waitFor { server.sessions[id]!!.email == "ann@example.com" && alert.visibility == View.GONE } // the refusal is no longer shown

        // With the e-mail held, a further message brings no prompt back.
        send(chat, id, "thanks")
        waitFor { DataCache.getDefault().pendingMessages.isEmpty() }
        server.operatorTyping(id, true) // handled after the send's acknowledgement
        waitFor { DataCache.getDefault().getMessage(-10003L) != null }
        // Once the typing indicator has arrived, the prompt key is empty.
        assertNull(DataCache.getDefault().getMessage(-10002L))
    }

    @Test
    fun contactFieldAskedBeforeThePromptOpensWithIt() {
        DataCache.getInstance(RuntimeEnvironment.getApplication()).clearSession() // no prompt listed yet
        withChat { chat ->
            joined(chat)
            waitFor { DataCache.getDefault().settings != null }
            CrispBus.getInstance().requestContactField(ChatEventType.EMAIL) // the alert's tap
            CrispBus.getInstance().notifyDeadBannerClicked() // the prompt comes
            // The identity message view is on screen, so the prompt opened after the field was
            // requested.
            waitFor { chat.root().all<View>().any { it.id == R.id.ask_identity_message && it.isShown } }
        }
        // Clears the session again, leaving no session in the cache for later tests.
        DataCache.getInstance(RuntimeEnvironment.getApplication()).clearSession()
    }

    @Test
    fun reusedMessageRowsShowOnlyTheirOwnMessage() = withChat { chat ->
        fun row(content: MessageContent, type: ChatMessage.MessageType, preview: String? = null) = MessageListAdapter(chat.get(),
            TreeMap(mapOf(Date() to arrayListOf(ChatMessage(content, -10002L, ChatMessage.MessageSender.USER, true, ChatMessage.MessageOrigin("chat"),
                listOfNotNull(preview?.let { Gson().fromJson(it, PreviewContent::class.java) }), Date(), type, true, null)))))
            as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each call to row wraps one message, dated now, in a new adapter, and binds it at
        // position 1. A holder made by one adapter can then be rebound by another, as RecyclerView
        // reuses rows.
        val types = EnumSet.of(ChatEventType.EMAIL, ChatEventType.PHONE)
        // A picker with the e-mail option chosen, whose holder shows the text field.
        val email = row(IdentityMessage.forTypes(types).apply { setSelectedOption(options[0]) }, ChatMessage.MessageType.PICKER)
        val prompt = email.createViewHolder(FrameLayout(chat.get()), email.getItemViewType(1)).also { email.bindViewHolder(it, 1) }
        val field = prompt.itemView.findViewById<EditText>(R.id.text_field_ask_identity_message)
        // For the chosen option, the field's input class is plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType and InputType.TYPE_MASK_CLASS)
        row(IdentityMessage.forTypes(types), ChatMessage.MessageType.PICKER).bindViewHolder(prompt, 1) // nothing chosen yet
        // Rebinding the same holder to a picker with nothing chosen makes the picker visible
        // again, so nothing of the e-mail binding stays.
        assertEquals(View.VISIBLE, prompt.itemView.findViewById<View>(R.id.pick_identity_message).visibility)

        // A text message with an image preview. Below, its holder is rebound to a message whose
        // preview has only a title.
        val image = row(TextContent("see"), ChatMessage.MessageType.TEXT, """{"title":"A","preview":{"image":"https://127.0.0.1:1/a.png"}}""")
        val text = image.createViewHolder(FrameLayout(chat.get()), image.getItemViewType(1)).also { image.bindViewHolder(it, 1) }
        row(TextContent("see"), ChatMessage.MessageType.TEXT, """{"title":"B"}""").bindViewHolder(text, 1)
        // The image preview is hidden again after the rebind.
        assertEquals(View.GONE, text.itemView.findViewById<View>(R.id.image_preview_message).visibility)
    }

    @Test
    fun dialogsReportTheChoiceOnce() = withChat { chat ->
        val fm = chat.get().supportFragmentManager
        // commitNow attaches the headless fragment before the sheet names it as its target.
        val target = ResultTarget().also { fm.beginTransaction().add(it, "target").commitNow() }
        // Request code 1. showNow shows the sheet synchronously, so its view exists for the click.
        val sheet = AttachmentDialog.newInstance().also { it.setTargetFragment(target, 1); it.showNow(fm, "sheet") }
        sheet.requireView().findViewById<View>(R.id.button_attachment_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one result, the photo code, reaches the target.
        assertEquals(listOf(AttachmentDialog.resultPhoto), target.codes)

        var negatives = 0
        val error = ErrorDialog.newInstance(object : ErrorDialog.Listener {
            override fun onPositive() {}
            override fun onNegative() { negatives++ }
        }).also { it.showNow(fm, "error") }
        error.dialog!!.cancel() // back press
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling counts as a negative choice exactly once.
        assertEquals(1, negatives)
    }

    @Test
    fun firstRunConfiguresTheChatFromTheFetchedConfig() {
        Crisp.configure(null) // a fresh install: no stored config, so the start configured no chat
        DataCache.getInstance(RuntimeEnvironment.getApplication()).clearSession()
        val panel = startPanel()
        // The chat server's website id is served only as the crisp config value, so the chat can
        // be configured only from the fetched config.
        panel.config["crisp"] = server.websiteId
        panel.configDelayMs = 500 // the splash's host step is done well before the config is stored
        panel.config["loginless"] = 1
        // loginless is set to 1, with a subscribe link carrying a new user's token. launchApp then
        // reaches the main screen without the test signing in.
        panel.config["loginless_link"] = panel.baseUrl + "api/v1/client/subscribe?token=" + panel.addUser("guest@mail.example", "guest1").token
        val main = nextScreen(launchApp())
        val sessions = server.sessions.size
        joinsBefore = joins()
        // The main screen's floating chat button records the chat intent on the main activity.
        main.findViewById<View>(com.ralvovio.demo.R.id.floating).performClick()
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        try {
            joined(chat)
            // One new session shows that the chat was configured with the fetched id.
            assertEquals(sessions + 1, server.sessions.size)
        } finally {
            chat.pause().stop().destroy()
            panel.shutdown()
        }
    }

    @Test
    fun smileysGifsAndHelpdesk() = withChat { chat ->
        joined(chat)
        // Opens the smileys panel through the button found by its content description.
        chat.root().all<View>().first { it.contentDescription == chat.get().getString(R.string.crisp_compose_smileys) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val smileys = chat.root().all<RecyclerView>().first { it.id == R.id.recycler_smileys }
        smileys.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_smiley).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking the first smiley puts text into the compose field.
        assertTrue(compose(chat).text!!.isNotEmpty())
        val smileysPage = FragmentManager.findFragment<Fragment>(smileys) // its view is made again, e.g. back from the back stack
        // Detaching and attaching rebuilds the fragment's view. The gif search below is found
        // after this, so it must work from the rebuilt view.
        smileysPage.parentFragmentManager.beginTransaction().detach(smileysPage).commitNow()
        smileysPage.parentFragmentManager.beginTransaction().attach(smileysPage).commitNow()

        val gifSearch = chat.root().all<EditText>().first { it.hint == chat.get().getString(R.string.crisp_gifs_search_hint) }
        gifSearch.setText("cat")
        // After the text is set, the search is triggered by the IME search action.
        gifSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The gif list is the first RecyclerView under the search field's parent.
        val gifList = (gifSearch.parent as View).all<RecyclerView>().first()
        // Only the gif seeded with the cat tag matches.
        waitFor { gifList.adapter!!.itemCount == 1 }

        CrispBus.getInstance().refresh() // the header's helpdesk channel button
        waitFor { chat.get().supportFragmentManager.findFragmentByTag(DIALOG) is HelpdeskDialog }
        val dialog = chat.get().supportFragmentManager.findFragmentByTag(DIALOG) as HelpdeskDialog
        dialog.requireView().findViewById<EditText>(R.id.helpdesk_search_field).setText("vpn")
        val results = dialog.requireView().findViewById<RecyclerView>(R.id.helpdesk_search_results)
        // One of the two seeded articles matches vpn.
        waitFor { (results.adapter?.itemCount ?: 0) == 1 }
        val adapter = results.adapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder is created and bound by hand from the adapter, not taken from the laid-out
        // list.
        val article = adapter.createViewHolder(android.widget.FrameLayout(chat.get()), adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }
        article.itemView.all<TextView>().first { it.text.contains("How to set up") }.performClick()
        val web = dialog.requireView().findViewById<WebView>(R.id.helpdesk_article_content)
        // Tapping the article loads a helpdesk path ending in the locale and the article's slug.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/helpdesk/en/article/vpn-setup"))
        dialog.requireView().findViewById<EditText>(R.id.helpdesk_search_field).setText("") // results come in under the article
        waitFor { adapter.itemCount == 2 }
        // The cleared search lists both seeded articles, yet the results stay hidden while an
        // article is open.
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun offlineAndDeadBannersAndRetryDialog() {
        var id = ""
        withChat { chat ->
            id = joined(chat)
            // Dropping the server's client connections makes the offline banner show.
            server.dropClients()
            waitFor { chat.get().findViewById<View>(R.id.banner_offline).visibility == View.VISIBLE }
        }
        // Marks the session dead; 600_000 ms is ten minutes.
        server.markDead(id, 600_000)
        // With the relay stopped, the next open cannot connect. The 25 s wait gives the SDK time
        // to show its error dialog.
        server.stopRelay()
        withChat { chat ->
            try {
                waitFor(25) { chat.get().supportFragmentManager.findFragmentByTag(DIALOG) is ErrorDialog }
            } finally {
                // Restarted in finally, so a timeout does not leave the shared server without its
                // relay for later tests.
                server.startRelay()
            }
            val dialog = chat.get().supportFragmentManager.findFragmentByTag(DIALOG) as ErrorDialog
            (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor(25) { chat.get().findViewById<View>(R.id.banner_status_dead).visibility == View.VISIBLE }
            server.sessions[id]!!.deadSince = 0 // answered: alive again on the next join
            chat.pause().stop() // the visitor leaves the chat and comes back once it has let go of its socket
            // Waits until the server holds no client connections. The sleep adds slack before
            // resuming.
            waitFor { server.clients == 0 }
            Thread.sleep(500)
            chat.restart().start().resume()
            // After rejoining, the dead banner is hidden again.
            waitFor(25) { chat.get().findViewById<View>(R.id.banner_status_dead).visibility == View.GONE }
        }
    }

    @Test
    fun pendingMessagesStayInStepAfterAClearAndARepeatedAcknowledgement() {
        val cache = DataCache.getInstance(RuntimeEnvironment.getApplication())
        // A minimal session with id s and no operators, parsed through the SDK's own Gson.
        cache.saveSession(GsonHolder.getGson().fromJson("{\"session_id\":\"s\",\"active_operators\":[]}", Session::class.java))
        assertTrue(cache.addMessage(ChatMessage.fromContent(TextContent("unsent"))))
        // clearSession returns true while a message is still pending.
        assertTrue(cache.clearSession()) // while "unsent" is still pending
        val next = ChatMessage.fromContent(TextContent("next"))
        assertTrue(cache.addMessage(next))
        // Acknowledging returns the same instance. A repeated acknowledgement returns it again
        // rather than failing, and the pending list ends empty, so the message cleared with the
        // session is gone too.
        assertSame(next, cache.acknowledgeMessage(next, true))
        assertSame(next, cache.acknowledgeMessage(next, true)) // the server repeats it
        assertTrue(cache.pendingMessages.isEmpty())
        // Leaves the singleton cache with no session for later tests.
        cache.clearSession()
    }

    @Test
    fun messagesWithANullPreviewOrAWebsiteSenderAreRead() {
        // An operator message with a null preview, from a sender whose user has only the type
        // website.
        val json = """{"fingerprint":1,"from":"operator","origin":"chat","preview":null,"timestamp":1700000000000,
            "type":"text","content":"hi","user":{"type":"website"}}"""
        val received = GsonHolder.getGson().fromJson(json, MessageReceivedEvent::class.java).toMessage()
        assertEquals("hi", (received.content as TextContent).text)
        // No user id is read for a website sender.
        assertNull(received.sender.userId)
        // The same JSON also reads as a sent-message event.
        assertEquals("hi", (GsonHolder.getGson().fromJson(json, MessageSentEvent::class.java).toMessage().content as TextContent).text)
    }
}
