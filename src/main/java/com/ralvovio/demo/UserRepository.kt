/*
 * Implements the app's account, plan, order, ticket, notice and invite calls as one singleton on
 * top of the remote client `service` from BaseRemoteRepository, mostly mapping raw entities into
 * presentation beans. Every method returns a lazy Observable, so no request runs until a caller
 * subscribes. Login and info also write into UserSession and SignHelper as results arrive. The
 * singleton registers itself on RxBus when first created, so a "host_changed" event clears the
 * base repository's cache.
 */
package com.ralvovio.demo

import rx.Observable

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.bean.Promo
import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Result
import com.ralvovio.presentation.bean.SubLink
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.entity.UserDataEntity
import java.text.SimpleDateFormat
import java.util.Date

object UserRepository : BaseRemoteRepository<UserApi>(), ApiService {

    init {
        // Registration happens once, when the object is first touched; it is what lets RxBus
        // deliver events to the @Subscribe method below.
        RxBus.get().register(this)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [
        Tag("host_changed")
    ])
    /**
     * Runs on the main thread for events tagged "host_changed"; the host value itself is ignored
     * and only clearCache from the base class is called.
     */
    fun onHostChanged(host: String) {
        clearCache()
    }

    override fun login(editor: UserEditor): Observable<Response> {
        return service
                .login(editor.email, editor.password,
                       editor.code)
                .doOnNext {
                    // doOnNext runs only for an emitted result, so credentials are saved only
                    // after the server answers; an error skips saving.
                    SignHelper.getInstance().save(editor.email, editor.password, editor.code)
                }
                .map {
                    // The session is started from the response cookie, and callers get an empty
                    // Response instead of the login payload.
                    UserSession.instance.login(it.cookie)
                    Response()
                }
    }


    /**
     * Registers the account; the invite code travels in the editor's wechat field.
     */
    override fun register(editor: UserEditor): Observable<Response> = service
            .register(editor.email, editor.password,
                      editor.code, editor.wechat)
            .doOnNext { SignHelper.getInstance().save(editor.email, editor.password, editor.code) }
            .map { Response() }


    override fun code(email: String?): Observable<Response> = service
            .sendEmailVerify(email)

    override fun changePassword(userEditor: UserEditor): Observable<Response?>? {
        return service.changePassword(userEditor.oldPassword, userEditor.password)
    }

    /**
     * zipWith pairs the first emission of userInfo with the first of getSubscribe, so both
     * requests must succeed; an error in either fails the whole call.
     */
    override fun info(): Observable<Response> {
        return service.userInfo
                .zipWith(service
                .getSubscribe().map {
                    // unwrap the nested user data when present
                    if (it.data != null) {
                        it.data!!
                    } else {
                        it
                    }
                },
                              { t1, t2 ->
                                  t2.avatar = t1.avatar
                                  // Stores the combined balance scaled by 100 and rounded as a
                                  // string; for example, if MathUtils.add returns 12.345, the
                                  // product 1234.5 rounds to "1235".
                                  t2.money = Math.round(MathUtils.add(t1.money.toFloat(), t2.money.toFloat()) * 100).toString()
                                  t2
                              })
                .map { it ->
                    if (it.id != null && it.id.isNotEmpty() && it.data != null) {
                        it.data!!
                    } else {
                        it
                    }
                }
                .doOnNext { user: UserDataEntity -> UserSession.instance.saveUser(user) }
                .doOnNext { user: UserDataEntity -> UserSession.instance.savePlan(user.plan) }
                .doOnNext { user: UserDataEntity -> UserSession.instance.savePlanResetDays(user.resetDays) }
                .doOnNext {
                    // The saved SubLink has only its v2ray field set, taken from the subscribe
                    // URL; the save runs before the result is reduced to an empty Response.
                    val link = SubLink()
                    link.v2ray = it.subscribeUrl
                    UserSession.instance.saveSubLink(link)
                }
                .map {
                    Response()
                }
    }

    override fun plans(): Observable<List<Plan>> {
        return service
                .plans
    }

    override fun promo(code: String?, planId: String?): Observable<Promo?> {
        return service
                .checkCoupon(code, planId)
    }

    override fun plan(id: String?): Observable<Plan?> {
        return service
                .getPlanById(id)
    }

    override fun payType(): Observable<List<PayType>> {
        return service
                .paymentMethods
    }

    override fun resetPwd(editor: UserEditor?): Observable<Response> {
        return service
                .forgetPassword(editor?.email, editor?.password, editor?.code)
    }

    override fun order(cycle: String?, planId: String?, coupon: String?): Observable<String> {
        return service
                .createOrder(cycle, planId, coupon)
                .map { it.getString("value") }
    }

    override fun order(orderNo: String?): Observable<Order> {
        return service
                .getOrderDetails(orderNo)
    }

    override fun orderCancel(orderNo: String?): Observable<Boolean> {
        return service
                .cancelOrder(orderNo)
                .flatMap {
                    // Only the exact string "True" counts as cancelled; "true" or any other value
                    // gives false.
                    Observable.just("True" == it.getString("value"))
                }
    }

    override fun payRequest(editor: PayRequestEditor?): Observable<Payment> {
        return service
                .checkout(editor?.orderNo, editor?.payType?.method)
                .map { it.getString("value") }
                .map { Payment(it, editor?.orderNo ?: "", editor?.payType) }
    }

    override fun payQuery(orderNo: String?): Observable<Boolean> {
        return service
                .checkOrder(orderNo)
                .map { it.getString("value") }
                .map { "1" == it || "3" == it }
    }

    override fun orders(): Observable<List<Order>> {
        return service
                .getOrders()
    }

    override fun shareUrl(): Observable<String> {
        return service.shareUrl
                .map( {it.shareUrl} )
    }

    override fun tickets(): Observable<List<Ticket>> {
        return service.getTickets()
                .map {
                    // A null response gives an empty list instead of an error.
                    val list = mutableListOf<Ticket>()
                    if (it != null) {
                        for (ticketEntity in it) {
                            val ticket = Ticket()
                            ticket.id = ticketEntity.id
                            ticket.title = ticketEntity.subject
                            // created_at is in seconds and Date wants milliseconds, so
                            // 1,600,000,000 becomes 1,600,000,000,000; a null timestamp gives the
                            // epoch.
                            ticket.createDate = Date((ticketEntity.created_at ?: 0) * 1000)
                            ticket.level = ticketEntity.level
                            // reply_status wins over status: a ticket with reply_status 1 shows as
                            // Replied even if status is nonzero; otherwise status 0 is Open and
                            // anything else is Closed.
                            ticket.status = if(1 == ticketEntity.reply_status) {
                                Ticket.State.Replied
                            } else if (0 == ticketEntity.status) {
                                Ticket.State.Open
                            } else {
                                Ticket.State.Closed
                            }
                            list.add(ticket)
                        }
                    }
                    list
                }
    }

    override fun ticket(id: String?): Observable<Ticket> {
        // The detail view decides status differently from the list: status 1 means Closed, and the
        // sender of the last message decides between Replied and Open.
        return service.getTicket(id)
                .map {
                    val ticket = Ticket()
                    ticket.id = it.id
                    ticket.title = it.subject
                    ticket.createDate = Date((it.created_at ?: 0) * 1000)
                    ticket.level = it.level
                    val replies = if(it.message != null) {
                        val list = mutableListOf<Reply>()
                        for (messageEntity in it.message!!) {
                            val reply = Reply()
                            reply.id = messageEntity.id
                            reply.content = messageEntity.message
                            reply.userId = messageEntity.user_id
                            reply.createDate = Date((it.created_at ?: 0) * 1000)
                            list.add(reply)
                        }
                        // The replies are handed over through ListFactory.copyOf; a null message
                        // list leaves replies null rather than empty.
                        ListFactory.copyOf(list)
                    } else {
                        null
                    }
                    ticket.replies = replies
                    // replied when the last message was not written by the current user
                    ticket.status = if(1 == it.status) {
                        Ticket.State.Closed
                    } else if (it.message != null && ListFactory.last(it.message!!)?.is_me == false) {
                        Ticket.State.Replied
                    } else {
                        Ticket.State.Open
                    }
                    ticket
                }
    }

    override fun replies(id: String?): Observable<List<Reply>> {
        TODO("not implemented")
    }

    override fun replyTicket(editor: TicketEditor): Observable<Response> {
        return service.replyTicket(editor.id, editor.content)
    }

    override fun createTicket(editor: TicketEditor): Observable<Response> {
        // The third argument is always 1 for newly created tickets.
        return service.createTicket(editor.title, editor.content, 1)
    }

    override fun closeTicket(id: String?): Observable<Response> {
        return service.closeTicket(id)
    }

    /**
     * Keeps only the first notice; an empty list yields a Notification with every field unset.
     */
    override fun notice(): Observable<Notification> {
        return service.notices
                .map {
                    val notification = Notification()
                    if (it.isNotEmpty()) {
                        val noticeEntity = it[0]
                        notification.id = noticeEntity.id
                        notification.title = noticeEntity.title
                        notification.content = noticeEntity.content
                        // A fresh SimpleDateFormat is made per call; it formats in the device's
                        // default time zone.
                        notification.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date((noticeEntity.created_at?: 0) * 1000))
                    }
                    notification
                }
    }

    override fun notices(): Observable<List<Notification>> {
        return service.notices
                .map {
                    val notifications = mutableListOf<Notification>()
                    // A null response gives an empty list; every notice is converted in server
                    // order.
                    if (it != null) {
                        for (noticeEntity in it) {
                            val notification = Notification()
                            notification.id = noticeEntity.id
                            notification.title = noticeEntity.title
                            notification.content = noticeEntity.content
                            notification.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date((noticeEntity.created_at?: 0) * 1000))
                            notifications.add(notification)
                        }
                    }
                    notifications
                }
    }

    override fun checkIn(id: String): Observable<Result> {
        return Observable.just(null)
    }

    override fun invite(): Observable<Invite> {
        // Combines the invite data with the commission list; both requests must succeed for one
        // Invite to be emitted.
        return service.invite
                .zipWith(service.getCommissions(), {invite, list ->
                    val inviteModel = Invite()
                    // The code list has one slot per invite code, or none when codes is null; a
                    // null entry leaves a null code.
                    inviteModel.code = MutableList(invite.codes?.size?: 0, {index -> invite.codes?.get(index)?.code } )
                    inviteModel.backList = MutableList(list.size, {index->
                        val item = Invite.Item()
                        item.time = list[index]?.createDate
                        // The balance is divided by 100 for display, so 1250 becomes "12.5", and a
                        // null item or balance gives "0.0".
                        item.back = ((list[index]?.balance ?: 0).toFloat()/100).toString()
                        item.id = list[index]?.id
                        item
                    })
                    if (invite.stat != null) {
                        val stat = invite.stat
                        // stat is read by position and needs at least four entries: index 0 is the
                        // invite count, index 1 the back sum and index 3 the rate; index 2 is not
                        // read.
                        inviteModel.inviteNum = (stat!![0] as Number).toInt()
                        inviteModel.backSum = (stat[1] as Number).toInt()
                        inviteModel.backRate = (stat[3] as Number).toInt().toString()
                    }
                    inviteModel
                })
    }
}
