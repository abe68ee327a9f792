/*
 * Declares the network contract for tickets, replies, login, notifications, check-in and invites;
 * every call returns an rx Observable that callers subscribe to for the result or an error.
 */
package com.ralvovio.demo

import rx.Observable

import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Result
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.bean.UserEditor

interface BaseApi {
    fun createTicket(ticket: TicketEditor): Observable<Response>
    fun replyTicket(ticket: TicketEditor): Observable<Response>
    fun login(user: UserEditor): Observable<Response>
    /**
     * The id parameters of the ticket calls are nullable, unlike checkIn, which requires a
     * non-null id.
     */
    fun ticket(id: String?): Observable<Ticket>
    fun replies(id: String?): Observable<List<Reply>>
    fun tickets(): Observable<List<Ticket>>
    fun closeTicket(id: String?): Observable<Response>
    fun notice(): Observable<Notification>
    fun checkIn(id: String): Observable<Result>
    fun notices(): Observable<List<Notification>>
    fun invite(): Observable<Invite>
}
