package com.ralvovio.demo

import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.bean.Ticket

/**
 * Localized status text of the ticket.
 */
val Ticket.stateText: String
    get() = when (status) {
        // Statuses other than these three show the open text.
        Ticket.State.Open -> AppKeeper.getInstance().context.getString(ResourceIds.StringIds.ticket_status_open)
        Ticket.State.Closed -> AppKeeper.getInstance().context.getString(ResourceIds.StringIds.ticket_status_close)
        Ticket.State.Replied -> AppKeeper.getInstance().context.getString(ResourceIds.StringIds.ticket_status_replied)
        else -> AppKeeper.getInstance().context.getString(ResourceIds.StringIds.ticket_status_open)
    }

/**
 * Whether the reply was written by the current user.
 */
val Reply.self: Boolean
    get() = userId == UserSession.getInstance().id
