package com.ralvovio.demo

import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Result
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.bean.UserEditor

/**
 * Every call returns an Observable. Single results, lists and list elements may all be null.
 * Ticket, reply and result lookups take the id as a string.
 */
interface BaseApi {
    fun submitTicket(ticket: TicketEditor): Observable<Response?>
    fun updateTicket(ticket: TicketEditor): Observable<Response?>
    fun updateUser(user: UserEditor): Observable<Response?>
    fun getTicket(id: String): Observable<Ticket?>
    fun getReplies(id: String): Observable<List<Reply?>?>
    fun getTickets(): Observable<List<Ticket?>?>
    fun closeTicket(id: String): Observable<Response?>
    fun getNotification(): Observable<Notification?>
    fun getResult(id: String): Observable<Result?>
    fun getNotifications(): Observable<List<Notification?>?>
    fun getInvite(): Observable<Invite?>
}
