/*
 * Stand-in for the Crisp chat servers the chat SDK (im.crisp.client) talks to (the real ones cannot be had
 * here). On 127.0.0.1, free ports, state in memory: the settings service (website prelude and settings),
 * the image service (avatars: a blank placeholder image) and a helpdesk page per article, over HTTP; and
 * the relay, a socket.io endpoint (netty-socketio) that creates and joins sessions, keeps their messages,
 * acknowledges what the client sends, checks the visitor email, answers article and GIF searches from what
 * a test seeds, and lets a test post an operator message into a session or show the operator typing.
 */
package com.ralvovio.stubs

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

class ChatServer(val websiteId: String = "website-1") : Dispatcher() {
    class Session(val id: String) {
        val messages = CopyOnWriteArrayList<Map<String, Any?>>()
        val events = CopyOnWriteArrayList<String>()
        var email: String? = null
        var phone: String? = null
        var deadSince: Long = 0
    }

    class Article(val locale: String, val slug: String, val title: String, val body: String)

    private val web = MockWebServer()
    private var relay: SocketIOServer? = null
    val relayPort = ServerSocket(0).use { it.localPort }
    private val ids = AtomicLong(1)
    val sessions = ConcurrentHashMap<String, Session>()
    /**
     * Every session and every join reports this one fixed operator, where the real service lists
     * the website's own operators.
     */
    val operator = mapOf("user_id" to "op-1", "nickname" to "Ann")
    val gifs = CopyOnWriteArrayList<Pair<String, String>>()
    val articles = CopyOnWriteArrayList<Article>()
    /** Website settings the settings service answers, as the website owner set them. */
    val settings = mutableMapOf<String, Any?>("email_visitors" to true, "phone_visitors" to true, "status_health_dead" to true)
    var online = true

    val relayUrl get() = "http://127.0.0.1:$relayPort"
    val settingsUrl get() = web.url("/client/website/").toString()
    val imageUrl get() = web.url("/").toString()

    fun start(): ChatServer {
        web.dispatcher = this
        web.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        startRelay()
        return this
    }

    fun close() {
        stopRelay()
        web.shutdown()
    }

    fun seedGif(url: String, tags: String) = gifs.add(url to tags)

    fun seedArticle(locale: String, slug: String, title: String, body: String) = articles.add(Article(locale, slug, title, body))

    /** An operator writes into a session; every client in it receives the message. */
    fun postOperatorMessage(sessionId: String, text: String): Long {
        val message = mapOf("fingerprint" to ids.incrementAndGet() * 1000, "session_id" to sessionId, "from" to "operator",
            "origin" to "chat", "type" to "text", "content" to text, "timestamp" to System.currentTimeMillis(), "user" to operator)
        sessions.getValue(sessionId).messages.add(message)
        relay?.getRoomOperations(sessionId)?.sendEvent("message:received", message)
        return message["fingerprint"] as Long
    }

    /** The operator starts or stops composing in a session. */
    fun operatorTyping(sessionId: String, typing: Boolean) {
        relay?.getRoomOperations(sessionId)?.sendEvent("message:compose:received",
            mapOf("type" to if (typing) "start" else "stop", "timestamp" to System.currentTimeMillis()))
    }

    /** The session went dead (no one answered) `agoMs` ago; clients see it when they next join. */
    fun markDead(sessionId: String, agoMs: Long) {
        sessions.getValue(sessionId).deadSince = System.currentTimeMillis() - agoMs
    }

    /** Clients connected to the relay. */
    val clients get() = relay?.allClients?.size ?: 0

    /** Drops every client connection, as when the relay goes away. */
    fun dropClients() = relay?.allClients?.forEach { it.disconnect() }

    fun stopRelay() {
        relay?.stop()
        relay = null
    }

    fun startRelay() {
        val config = Configuration()
        config.hostname = "127.0.0.1"
        config.port = relayPort
        config.socketConfig.isReuseAddress = true
        val io = SocketIOServer(config)
        io.addEventListener("session:create", Any::class.java) { client, _, _ ->
            val session = Session("session_" + ids.incrementAndGet())
            sessions[session.id] = session
            client.sendEvent("session:created", mapOf("session_id" to session.id))
        }
        io.addEventListener("session:join", Map::class.java) { client, data, _ ->
            val session = sessions[data["session_id"]]
            if (session == null) {
                client.sendEvent("session:error", mapOf("type" to "invalid_session"))
            } else {
                client.allRooms.filter { it.isNotEmpty() }.forEach { client.leaveRoom(it) }
                client.joinRoom(session.id)
                client.set("session", session.id)
                session.events.add("join")
                val joined = mutableMapOf<String, Any?>("session_id" to session.id, "storage" to emptyMap<String, Any>(),
                    "active_operators" to listOf(operator), "users_available" to online, "email" to session.email, "phone" to session.phone)
                if (session.deadSince > 0) joined["status"] = mapOf("type" to "dead", "date" to session.deadSince)
                client.sendEvent("session:joined", joined)
            }
        }
        io.addEventListener("message:send", Map::class.java) { client, data, _ ->
            val session = sessionOf(client) ?: return@addEventListener
            val message = LinkedHashMap<String, Any?>(data as Map<String, Any?>)
            message["timestamp"] = System.currentTimeMillis()
            session.messages.add(message)
            client.sendEvent("message:sent", message)
        }
        io.addEventListener("message:update", Map::class.java) { client, data, _ ->
            val session = sessionOf(client) ?: return@addEventListener
            val at = session.messages.indexOfFirst { it["fingerprint"] == data["fingerprint"] }
            if (at >= 0) session.messages[at] = session.messages[at] + ("content" to data["content"])
            client.sendEvent("message:updated", data)
        }
        io.addEventListener("session:set_email", Map::class.java) { client, data, _ ->
            val session = sessionOf(client) ?: return@addEventListener
            val email = data["email"] as? String
            if (email != null && Regex("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}").matches(email)) session.email = email
            else client.sendEvent("session:error", mapOf("type" to "email:invalid_format"))
        }
        io.addEventListener("session:set_phone", Map::class.java) { client, data, _ ->
            sessionOf(client)?.phone = data["phone"] as? String
        }
        for (name in listOf("message:compose:send", "message:acknowledge:pending", "message:acknowledge:delivered",
                "message:acknowledge:read:received", "session:heartbeat")) {
            io.addEventListener(name, Any::class.java) { client, _, _ -> sessionOf(client)?.events?.add(name) }
        }
        io.addEventListener("media:animation:list", Map::class.java) { client, data, _ ->
            val query = (data["query"] as? String ?: "").lowercase()
            // Search is a case-insensitive substring match on the seeded tags, with no ranking or
            // paging, where the real service searches its own GIF catalogue.
            val results = gifs.filter { it.second.lowercase().contains(query) }.map { mapOf("type" to "gif", "url" to it.first) }
            client.sendEvent("media:animation:listed", mapOf("id" to System.currentTimeMillis(), "results" to results))
        }
        io.addEventListener("helpdesk:article:search", Map::class.java) { client, data, _ ->
            val query = data["query"] as? String ?: ""
            val results = articles.filter { it.title.contains(query, true) || it.body.contains(query, true) }
                .map { mapOf("locale" to it.locale, "slug" to it.slug, "title" to it.title) }
            client.sendEvent("helpdesk:article:searched", mapOf("id" to System.currentTimeMillis(),
                "search" to mapOf("query" to query, "locale" to "en", "limit" to 10), "results" to results))
        }
        io.addEventListener("helpdesk:article:suggest", Map::class.java) { client, data, _ ->
            val part = data["part"] as? String ?: data["query"] as? String ?: ""
            val results = articles.map { it.title }.filter { it.startsWith(part, true) }
            client.sendEvent("helpdesk:article:suggested", mapOf("id" to System.currentTimeMillis(),
                "suggest" to mapOf("part" to part, "locale" to "en", "limit" to 5), "results" to results))
        }
        io.start()
        relay = io
    }

    private fun sessionOf(client: SocketIOClient): Session? = client.get<String>("session")?.let { sessions[it] }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath().trim('/').split('/')
        return when {
            path.size == 4 && path[0] == "client" && path[2] == websiteId && path[3] == "prelude" ->
                json("""{"socket":true,"buster":${System.currentTimeMillis()}}""")
            path.size == 3 && path[0] == "client" && path[2] == websiteId -> json(websiteSettings())
            path.size == 4 && path[0] == "avatar" -> {
                // Every avatar is a blank transparent square of the asked size, clamped to 1..512
                // pixels (a size that is not a number gives 1), where the real image service
                // returns the person's picture.
                val size = path[3].toIntOrNull()?.coerceIn(1, 512) ?: 1
                val out = ByteArrayOutputStream()
                ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out)
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(out.toByteArray()))
            }
            path.size == 4 && path[0] == "helpdesk" && path[2] == "article" ->
                articles.firstOrNull { it.locale == path[1] && it.slug == path[3] }
                    ?.let { MockResponse().setHeader("Content-Type", "text/html").setBody("<h1>${it.title}</h1><p>${it.body}</p>") }
                    ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun websiteSettings(): String {
        val body = mapOf("website" to websiteId, "online" to online, "operators" to listOf(operator),
            "channels" to mapOf("helpdesk" to true), "settings" to settings,
            "helpdesk" to mapOf("url" to web.url("/helpdesk").toString().trimEnd('/')))
        return com.alibaba.fastjson.JSON.toJSONString(body)
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
}
