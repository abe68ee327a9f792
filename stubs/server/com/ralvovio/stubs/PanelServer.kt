/*
 * Stand-in for the V2Board-style panel the app is a client of (the real panel cannot be had here).
 * An HTTP server on 127.0.0.1 on a free port that keeps its state in memory and computes every
 * answer from the request and that state: accounts with e-mail codes it issued, sessions by cookie,
 * user info and subscription, plans, coupons, orders and their payment, tickets, notices, invites,
 * and the client config/version the splash fetches. Answers use the panel's envelope: {"data": ...}
 * on success, {"message": "..."} on an error. Tests seed what they need through its own calls.
 */
package com.ralvovio.stubs

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger

/**
 * Serves the panel's HTTP paths from state kept in memory. dispatch records each path, reads the
 * form or JSON body and the session cookie, and hands them to route, which picks the answer by
 * path; a PanelError becomes a {"message"} reply with its status. Tests seed accounts, plans,
 * coupons, lines and orders through the add calls, and markPaid stands in for the payment
 * callback. start must run before baseUrl or publishVersion is read, because both need the
 * listener that start assigns.
 */
class PanelServer : Dispatcher() {
    class User(val id: Int, val email: String, var password: String) {
        var name = email.substringBefore('@')
        var planId = 0
        var expiredAt = 0L
        var balance = 0
        var commissionBalance = 0
        var transferEnable = 0L
        var invitedBy: User? = null
        val token = "tk$id"
        val inviteCodes = mutableListOf("INV$id")
    }

    class Order(val tradeNo: String, val user: User, val planId: Int, val cycle: String, val total: Int, val discount: Int) {
        var status = 0
        val createdAt = System.currentTimeMillis() / 1000
    }

    class Commission(val id: Int, val order: Order, val amount: Int) {
        val createdAt = System.currentTimeMillis() / 1000
    }

    class Ticket(val id: Int, val user: User, val subject: String, val level: Int) {
        var status = 0
        val messages = mutableListOf<Pair<Boolean, String>>()
        val createdAt = System.currentTimeMillis() / 1000
    }

    private lateinit var server: MockWebServer
    private val ids = AtomicInteger(1)
    val users = mutableMapOf<String, User>()
    val emailCodes = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, User>()
    val plans = mutableListOf<JSONObject>()
    private val coupons = mutableMapOf<String, JSONObject>()
    val orders = mutableMapOf<String, Order>()
    val commissions = mutableListOf<Commission>()
    private val downloads = mutableMapOf<String, ByteArray>()
    val tickets = mutableMapOf<Int, Ticket>()
    val notices = mutableListOf<JSONObject>()
    val lines = mutableListOf<String>()
    val config = JSONObject()
    /** How long the client config takes to answer, as over a slow network. */
    var configDelayMs = 0L
    var version: JSONObject? = null
    val requests = mutableListOf<String>()

    /**
     * Answers on 127.0.0.1 on a free port. All panels of one process share that listener, one at a
     * time (the app keeps its Retrofit clients for the host it resolved, as it does between launches);
     * each panel has its own state.
     */
    fun start(): PanelServer {
        server = listener ?: MockWebServer().also { it.start(java.net.InetAddress.getByName("127.0.0.1"), 0); listener = it }
        server.dispatcher = this
        config["hosts"] = JSONArray(listOf<Any>(baseUrl))
        return this
    }

    /** True while the panel is down (see [shutdown]); a test sets it back to false to bring the panel up again. */
    @Volatile var stopped = false

    /** The panel goes down: from now on every connection to it is dropped unanswered. */
    override fun shutdown() {
        // MockWebServer calls Dispatcher.shutdown when the server itself shuts down, and the base
        // class does nothing there. Here the same call marks the panel down, and the shared
        // listener keeps running.
        stopped = true
    }

    /**
     * The base Dispatcher.peek answers with a keep-open socket policy. While the panel is stopped,
     * this one makes the server drop each connection before it reads a request.
     */
    override fun peek(): MockResponse =
        if (stopped) MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START) else super.peek()

    /** The base URL the app's settings are pointed at, with a trailing slash. */
    val baseUrl: String get() = server.url("/").toString()

    fun addUser(email: String, password: String, planId: Int = 0, expiredAt: Long = 0, invitedBy: User? = null): User {
        val user = User(ids.getAndIncrement(), email, password)
        user.planId = planId
        user.expiredAt = expiredAt
        user.invitedBy = invitedBy
        users[email] = user
        return user
    }

    fun addPlan(name: String, monthPrice: Int, resetPrice: Int? = null, transferGb: Long = 100): JSONObject {
        val plan = JSONObject()
        plan["id"] = ids.getAndIncrement().toString()
        plan["name"] = name
        plan["content"] = "$name plan"
        plan["transfer_enable"] = transferGb.toString()
        plan["month_price"] = monthPrice
        plan["year_price"] = monthPrice * 10
        if (resetPrice != null) plan["reset_price"] = resetPrice
        plans.add(plan)
        return plan
    }

    /** type 1: an amount off in cents; type 2: a percentage off. */
    fun addCoupon(code: String, type: Int, value: Int) {
        val coupon = JSONObject()
        coupon["id"] = ids.getAndIncrement()
        coupon["code"] = code
        coupon["type"] = type
        coupon["value"] = value
        coupons[code] = coupon
    }

    fun addNotice(title: String, content: String): JSONObject {
        val notice = JSONObject()
        notice["id"] = ids.getAndIncrement().toString()
        notice["title"] = title
        notice["content"] = content
        notice["created_at"] = System.currentTimeMillis() / 1000
        notices.add(0, notice)
        return notice
    }

    /** Adds a vmess line to every subscription; host and port are where the line's server listens. */
    fun addLine(name: String, host: String, port: Int) {
        val vmess = JSONObject()
        vmess["v"] = "2"; vmess["ps"] = name; vmess["add"] = host; vmess["port"] = port.toString()
        vmess["id"] = "b831381d-6324-4d53-ad4f-8cda48b30811"; vmess["aid"] = "0"; vmess["net"] = "tcp"
        vmess["type"] = "none"; vmess["tls"] = ""
        lines.add("vmess://" + Base64.getEncoder().encodeToString(vmess.toJSONString().toByteArray()))
    }

    /** An unpaid order of [user] for [plan] at the price of [cycle], less [discount] cents. */
    fun addOrder(user: User, plan: JSONObject, cycle: String, discount: Int = 0): Order {
        val tradeNo = "2026" + ids.getAndIncrement().toString().padStart(8, '0')
        val order = Order(tradeNo, user, plan.getIntValue("id"), cycle, plan.getIntValue(cycle) - discount, discount)
        orders[tradeNo] = order
        return order
    }

    /** Publishes a client release: the version answer points at an APK the panel serves, with its MD5. */
    fun publishVersion(code: Int, name: String): JSONObject {
        val path = "client/download/app-$name.apk"
        downloads[path] = "APK $name $code".toByteArray()
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(downloads[path])
        version = JSONObject().fluentPut("code", code).fluentPut("name", name).fluentPut("content", "Release $name")
            .fluentPut("url", baseUrl + path).fluentPut("md5", md5.joinToString("") { "%02x".format(it) })
        return version!!
    }

    /** What the payment provider's callback does: the order is paid, the plan applied and the inviter credited. */
    fun markPaid(tradeNo: String) {
        val order = orders.getValue(tradeNo)
        order.status = 3
        order.user.invitedBy?.let {
            val commission = Commission(ids.getAndIncrement(), order, order.total * COMMISSION_RATE / 100)
            commissions.add(commission)
            it.commissionBalance += commission.amount
        }
        val plan = plans.first { it.getString("id") == order.planId.toString() }
        if (order.cycle == "reset_price") {
            order.user.transferEnable = plan.getLong("transfer_enable") * GB
            return
        }
        order.user.planId = order.planId
        order.user.transferEnable = plan.getLong("transfer_enable") * GB
        val months = mapOf("month_price" to 1, "quarter_price" to 3, "half_year_price" to 6, "year_price" to 12)[order.cycle] ?: 1200
        val from = maxOf(order.user.expiredAt, System.currentTimeMillis() / 1000)
        order.user.expiredAt = from + months * 30L * 24 * 3600
    }

    /** The panel's sessions time out: every cookie it gave is forgotten. */
    fun expireSessions() = sessions.clear()

    fun operatorReply(ticketId: Int, message: String) {
        tickets.getValue(ticketId).messages.add(false to message)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (stopped) return MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AFTER_REQUEST)
        val url = request.requestUrl
        val path = url.encodedPath().trimStart('/').replace("//", "/")
        synchronized(this) {
            requests.add(path)
            return try {
                route(path, url, form(request), sessionUser(request))
            } catch (e: PanelError) {
                json(JSONObject().fluentPut("message", e.message), e.status)
            }
        }
    }

    private class PanelError(message: String, val status: Int = 500) : Exception(message)

    private fun route(path: String, url: HttpUrl, form: Map<String, String>, session: User?): MockResponse {
        fun user() = session ?: throw PanelError("未登录或登陆已过期", 403)
        return when (path) {
            "client/api/v1/config" -> json(config).setBodyDelay(configDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
            "client/api/v1/version" -> json(version ?: JSONObject())
            "api/v1/passport/auth/login" -> {
                val user = users[form["email"]]
                if (user == null || user.password != form["password"]) throw PanelError("Incorrect email or password")
                val token = "s" + ids.getAndIncrement()
                sessions[token] = user
                data(JSONObject().fluentPut("token", user.token).fluentPut("auth_data", token))
                    .addHeader("Set-Cookie", "session=$token; Path=/")
            }
            "api/v1/passport/comm/sendEmailVerify" -> {
                val email = form["email"] ?: throw PanelError("The email field is required", 422)
                // The panel sends the verification code by e-mail. Here the code is worked out
                // from the id counter and stored in emailCodes so tests can read it. A new request
                // for the same address replaces the earlier code.
                emailCodes[email] = (100000 + ids.getAndIncrement() * 7919 % 900000).toString()
                data(true)
            }
            "api/v1/passport/auth/register" -> {
                val email = form["email"] ?: throw PanelError("The email field is required", 422)
                if (users.containsKey(email)) throw PanelError("Email already exists")
                checkCode(email, form["email_code"])
                val user = addUser(email, form["password"] ?: throw PanelError("The password field is required", 422))
                user.invitedBy = users.values.firstOrNull { form["invite_code"] in it.inviteCodes }
                data(true)
            }
            "api/v1/passport/auth/forget" -> {
                val email = form["email"] ?: ""
                val user = users[email] ?: throw PanelError("This email is not registered in the system")
                checkCode(email, form["email_code"])
                user.password = form["password"] ?: throw PanelError("The password field is required", 422)
                sessions.values.removeAll { it == user }
                data(true)
            }
            "api/v1/user/changePassword" -> {
                val user = user()
                if (user.password != form["old_password"]) throw PanelError("The old password is wrong")
                user.password = form["new_password"] ?: throw PanelError("The new password field is required", 422)
                data(true)
            }
            "api/v1/getShareUrl" -> data(JSONObject().fluentPut("shareUrl", baseUrl + "register?code=" + (session?.inviteCodes?.first() ?: "")))
            "api/v1/user/info" -> {
                val user = user()
                data(userJson(user).fluentPut("balance", user.balance).fluentPut("commission_balance", user.commissionBalance))
            }
            "api/v1/user/getSubscribe" -> {
                val user = user()
                val json = userJson(user)
                json["subscribe_url"] = baseUrl + "api/v1/client/subscribe?token=" + user.token
                json["plan"] = plans.firstOrNull { it.getString("id") == user.planId.toString() }
                if (json["plan"] != null) json["reset_day"] = java.time.LocalDate.now().let { it.lengthOfMonth() - it.dayOfMonth + 1 }
                data(json)
            }
            "api/v1/client/subscribe" -> {
                users.values.firstOrNull { it.token == url.queryParameter("token") } ?: throw PanelError("Token is error", 403)
                MockResponse().setBody(Base64.getEncoder().encodeToString(lines.joinToString("\n").toByteArray()))
            }
            "api/v1/user/plan/fetch" -> {
                user()
                val id = url.queryParameter("id")
                if (id == null) data(JSONArray(plans.toList()))
                else data(plans.firstOrNull { it.getString("id") == id } ?: throw PanelError("Subscription plan does not exist"))
            }
            "api/v1/user/coupon/check" -> {
                user()
                // Only the code is looked up. No validity period, use limit or plan restriction is
                // checked, unlike the panel's own coupon check.
                val coupon = coupons[form["code"]] ?: throw PanelError("Invalid coupon")
                data(coupon)
            }
            "api/v1/user/order/save" -> {
                val user = user()
                val plan = plans.firstOrNull { it.getString("id") == form["plan_id"] } ?: throw PanelError("Subscription plan does not exist")
                val cycle = form["cycle"] ?: "month_price"
                val price = plan.getInteger(cycle) ?: throw PanelError("This payment cycle cannot be purchased")
                if (orders.values.any { it.user == user && it.status == 0 }) throw PanelError("You have an unpaid or pending order")
                val coupon = form["coupon_code"]?.let { coupons[it] ?: throw PanelError("Invalid coupon") }
                val discount = when (coupon?.getIntValue("type")) {
                    1 -> minOf(price, coupon.getIntValue("value"))
                    2 -> price * coupon.getIntValue("value") / 100
                    else -> 0
                }
                data(addOrder(user, plan, cycle, discount).tradeNo)
            }
            "api/v1/user/order/checkout" -> {
                user()
                val body = jsonBody
                val order = orders[body?.getString("trade_no")] ?: throw PanelError("Order does not exist or has been paid")
                if (order.status != 0) throw PanelError("Order does not exist or has been paid")
                MockResponse().setBody(JSONObject().fluentPut("type", 1)
                    .fluentPut("data", baseUrl + "pay/" + order.tradeNo + "?method=" + body?.getString("method")).toJSONString())
            }
            "api/v1/user/order/check" -> data(order(user(), url.queryParameter("trade_no")).status)
            "api/v1/user/order/cancel" -> {
                val order = order(user(), form["trade_no"])
                if (order.status != 0) throw PanelError("You can only cancel pending orders")
                order.status = 2
                data(true)
            }
            "api/v1/user/order/fetch" -> {
                val user = user()
                data(JSONArray(orders.values.filter { it.user == user }.sortedByDescending { it.tradeNo }.map { orderJson(it) }))
            }
            "api/v1/user/order/details" -> data(orderJson(order(user(), url.queryParameter("trade_no"))))
            "api/v1/user/order/getPaymentMethod" -> {
                user()
                data(JSONArray(listOf(
                    JSONObject().fluentPut("id", 1).fluentPut("name", "Alipay").fluentPut("method", "1").fluentPut("payment", "AlipayF2F"),
                    JSONObject().fluentPut("id", 2).fluentPut("name", "Card").fluentPut("method", "2").fluentPut("payment", "StripeCheckout"))))
            }
            "api/v1/user/ticket/fetch" -> {
                val user = user()
                val id = url.queryParameter("id")
                if (id == null) data(JSONArray(tickets.values.filter { it.user == user }.map { ticketJson(it, false) }))
                else data(ticketJson(ticket(user, id), true))
            }
            "api/v1/user/ticket/save" -> {
                val user = user()
                val subject = form["subject"]?.ifEmpty { null } ?: throw PanelError("The subject field is required", 422)
                val message = form["message"]?.ifEmpty { null } ?: throw PanelError("The message field is required", 422)
                val ticket = Ticket(ids.getAndIncrement(), user, subject, form["level"]?.toInt() ?: 0)
                ticket.messages.add(true to message)
                tickets[ticket.id] = ticket
                data(true)
            }
            "api/v1/user/ticket/reply" -> {
                val ticket = ticket(user(), form["id"])
                if (ticket.status == 1) throw PanelError("The ticket is closed and cannot be replied")
                ticket.messages.add(true to (form["message"]?.ifEmpty { null } ?: throw PanelError("The message field is required", 422)))
                data(true)
            }
            "api/v1/user/ticket/close" -> {
                ticket(user(), form["id"]).status = 1
                data(true)
            }
            "api/v1/user/notice/fetch" -> data(JSONArray(notices.toList()))
            "api/v1/user/invite/fetch" -> {
                val user = user()
                val invited = users.values.count { it.invitedBy == user }
                val earned = commissions.filter { it.order.user.invitedBy == user }.sumOf { it.amount }
                data(JSONObject().fluentPut("codes", user.inviteCodes.map { JSONObject().fluentPut("code", it) })
                    .fluentPut("stat", listOf(invited, earned, 0, COMMISSION_RATE, user.commissionBalance)))
            }
            "api/v1/user/invite/details" -> {
                val user = user()
                data(JSONArray(commissions.filter { it.order.user.invitedBy == user }.map {
                    JSONObject().fluentPut("id", it.id).fluentPut("trade_no", it.order.tradeNo)
                        .fluentPut("order_amount", it.order.total).fluentPut("get_amount", it.amount).fluentPut("created_at", it.createdAt)
                }))
            }
            else -> downloads[path]?.let { MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(okio.Buffer().write(it)) }
                ?: json(JSONObject().fluentPut("message", "Not found: $path"), 404)
        }
    }

    private var jsonBody: JSONObject? = null

    private fun form(request: RecordedRequest): Map<String, String> {
        val text = request.body.readUtf8()
        jsonBody = if (text.startsWith("{")) JSON.parseObject(text) else null
        if (jsonBody != null || text.isEmpty()) return emptyMap()
        val parsed = HttpUrl.parse("http://x/?$text") ?: return emptyMap()
        return parsed.queryParameterNames().associateWith { parsed.queryParameter(it) ?: "" }
    }

    private fun sessionUser(request: RecordedRequest): User? {
        val cookie = request.getHeader("Cookie") ?: return null
        return Regex("session=([^;,\\s\\]]+)").findAll(cookie).mapNotNull { sessions[it.groupValues[1]] }.firstOrNull()
    }

    private fun checkCode(email: String, code: String?) {
        if (code == null || emailCodes[email] != code) throw PanelError("Incorrect email verification code")
        emailCodes.remove(email)
    }

    private fun order(user: User, tradeNo: String?): Order =
        orders[tradeNo]?.takeIf { it.user == user } ?: throw PanelError("Order does not exist")

    private fun ticket(user: User, id: String?): Ticket =
        tickets[id?.toIntOrNull()]?.takeIf { it.user == user } ?: throw PanelError("Ticket does not exist")

    private fun userJson(user: User) = JSONObject().apply {
        this["id"] = user.id.toString()
        this["email"] = user.email
        this["user_name"] = user.name
        this["uuid"] = "uuid-${user.id}"
        this["plan_id"] = user.planId
        this["transfer_enable"] = user.transferEnable
        this["u"] = 0
        this["d"] = 0
        if (user.expiredAt > 0) this["class_expire"] = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(user.expiredAt * 1000)
        this["expired_at"] = user.expiredAt
    }

    private fun orderJson(order: Order) = JSONObject().apply {
        this["trade_no"] = order.tradeNo
        this["plan_id"] = order.planId
        this["plan"] = plans.firstOrNull { it.getString("id") == order.planId.toString() }
        this["period"] = order.cycle
        this["total_amount"] = order.total
        this["discount_amount"] = order.discount
        this["balance_amount"] = 0
        this["status"] = order.status
        this["created_at"] = order.createdAt
    }

    private fun ticketJson(ticket: Ticket, withMessages: Boolean) = JSONObject().apply {
        this["id"] = ticket.id.toString()
        this["subject"] = ticket.subject
        this["level"] = ticket.level
        this["status"] = ticket.status
        this["reply_status"] = if (ticket.messages.last().first) 0 else 1
        this["created_at"] = ticket.createdAt
        if (withMessages) this["message"] = ticket.messages.mapIndexed { i, (mine, text) ->
            JSONObject().fluentPut("id", (i + 1).toString()).fluentPut("user_id", if (mine) ticket.user.id.toString() else "0")
                .fluentPut("message", text).fluentPut("is_me", mine)
        }
    }

    private fun data(value: Any?) = json(JSONObject().fluentPut("data", value))

    private fun json(value: Any, status: Int = 200) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(JSON.toJSONString(value))

    companion object {
        const val GB = 1024L * 1024 * 1024
        const val COMMISSION_RATE = 10
        private var listener: MockWebServer? = null
    }
}
