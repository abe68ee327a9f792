/*
 * Shows one support ticket with its replies in a list under a header, and lets the user reply to
 * the ticket or close it. The ticket is taken from the launch intent, then loaded by id through
 * the detail view model, whose result refills the adapter. The header's buttons start the reply
 * dialog or the close request. Each request's success is handled by its own observer, which
 * patches the shown data in place. The activity fields `ticket`, `ticketId` and `editor` are
 * shared by the inner adapter, holders and dialog.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvovio.common.widget.dialog.BottomSheetDialog
import com.ralvovio.common.widget.recyclerview.adapter.HeaderAdapter
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.demo.R
import com.ralvovio.demo.SpacingItemDecoration
import com.ralvovio.demo.self
import com.ralvovio.demo.stateText
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.TicketCloseViewModel
import com.ralvovio.presentation.vm.user.TicketDetailViewModel
import com.ralvovio.presentation.vm.user.TicketReplyViewModel
import kotlinx.android.synthetic.main.activity_ticket.*
import java.util.Date

class TicketActivity : ParentActivity() {

    var ticketId: String? = null
    var ticket: Ticket? = null

    private lateinit var ticketViewModel: TicketDetailViewModel
    private lateinit var ticketReplyViewModel: TicketReplyViewModel
    private lateinit var ticketCloseViewModel: TicketCloseViewModel

    var adapter: ReplyAdapter? = null
    var replyDialog: ReplyDialog? = null

    /**
     * Shared by every reply dialog and the reply observer: the dialog writes the outgoing content
     * here, and the observer later reads it back to build the shown reply.
     */
    val editor = TicketEditor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)

        ticket = intent?.getParcelableExtra("data")
        ticketId = intent?.getStringExtra("id")
        // A parcelled ticket wins over the plain "id" extra, so `ticketId` always matches `ticket`
        // when both are supplied.
        ticket?.let { ticketId = it.id }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = ReplyAdapter(context).also { adapter = it }
        recycler.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall),
                resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall),
                resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall)
            )
        )
        // Only a ticket passed in the intent can fill the header before loading; without one the
        // header waits for a later refresh.
        if (ticket != null){
            adapter?.refreshHeader()
        }

        ticketViewModel = ViewModelProviders.of(this).get(TicketDetailViewModel::class.java)
        ticketViewModel.setView(this)
        ticketViewModel.observerData(this, Observer<Resource<Ticket>> {
            if (it is Resource.Success) {
                it.data?.let {
                    ticket = it
                    // Clearing first keeps a repeated load from appending the same replies twice.
                    adapter?.clearItems()
                    adapter?.addItems(it.replies, false)
                }
            }
        })

        ticketReplyViewModel = ViewModelProviders.of(this).get(TicketReplyViewModel::class.java)
        ticketReplyViewModel.setView(this)
        ticketReplyViewModel.observerData(this, Observer<Resource<Response>> {
            if (it is Resource.Success && it.data != null) {
                // The reply is built locally from the sent editor content, the current user and
                // the current time; the response data is only checked for being non-null.
                val reply = Reply().apply {
                    this.content = editor.content
                    this.userId = UserSession.getInstance().id
                    this.createDate = Date()
                }
                adapter?.insert(1, reply)
                // The dialog stays open until the send succeeds, so a failed send keeps the typed
                // text.
                replyDialog?.dismiss()
            }
        })

        ticketCloseViewModel = ViewModelProviders.of(this).get(TicketCloseViewModel::class.java)
        ticketCloseViewModel.setView(this)
        ticketCloseViewModel.observerData(this, Observer<Resource<Response>> {
            if (it is Resource.Success) {
                // Changing the status in place and refreshing the header hides both the close and
                // reply buttons, because the header checks `isClosed`.
                ticket?.status = Ticket.State.Closed
                adapter?.refreshHeader()
            }
        })

        // The load is started only after all three observers are registered.
        ticketViewModel.get(ticketId)
    }


    inner class ReplyAdapter(context: Context) : HeaderAdapter<Reply>(context) {

        override fun hasHeader() = true

        // User replies use type 0, service replies type 1
        override fun getItemType(position: Int): Int {
            val item = list[position]
            return if (item.self) 0
            else 1
        }

        /**
         * Any type other than 1, not just 0, falls back to the user layout.
         */
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<Reply> =
            if (viewType == 1) ServiceReplyHolder(createView(R.layout.item_ticket_reply_service, parent))
            else UserReplyHolder(createView(R.layout.item_ticket_reply_user, parent))


        override fun createHeaderViewHolder(parent: ViewGroup, inflater: LayoutInflater): ItemViewHolder<Reply> =
                ReplyHeaderHolder(createView(R.layout.header_ticket_reply, parent))


        inner class ReplyHeaderHolder(view: View) : ItemViewHolder<Reply>(view) {

            init {
                view.findViewById<Button>(R.id.btnReply).setOnClickListener {
                    // A new dialog is made on each click, and the field keeps the latest one so
                    // the reply observer can dismiss it.
                    replyDialog = ReplyDialog(context).apply { show() }
                }
                view.findViewById<TextView>(R.id.btnClose).setOnClickListener {
                    ticketCloseViewModel.close(ticketId)
                }
            }

            override fun bind(position: Int, data: Reply?) {
                // Example: id 42 and title "Login" give "#42 - Login".
                itemView.findViewById<TextView>(R.id.textTitle).text = StringBuilder().append('#').append(ticket?.id).append(" - ").append(ticket?.title).toString()
                itemView.findViewById<TextView>(R.id.textState).text = ticket?.let { it.stateText }
                // The timestamp is divided by 1000 to turn milliseconds into seconds, e.g. 1500000
                // ms becomes 1500; a missing date passes null.
                itemView.findViewById<TextView>(R.id.textDate).text =TrafficFormatter.formatTimestamp(ticket?.createDate?.time?.div(1000))

                // When the ticket is not yet known, the comparison with true fails and both
                // buttons stay visible.
                itemView.findViewById<TextView>(R.id.btnClose).visibility = if (ticket?.isClosed == true) View.GONE else View.VISIBLE
                itemView.findViewById<Button>(R.id.btnReply).visibility = if (ticket?.isClosed == true) View.GONE else View.VISIBLE

            }

        }

        open inner class ReplyItemHolder(view: View) : ItemViewHolder<Reply>(view) {

            override fun bind(position: Int, data: Reply?) {
                // Reply content is treated as HTML, not shown as raw text.
                itemView.findViewById<TextView>(R.id.textContent).text = TrafficFormatter.fromHtml(data?.content)
                itemView.findViewById<TextView>(R.id.textDate).text = TrafficFormatter.formatTimestamp(data?.createDate?.time?.div(1000))
            }

        }

        inner class ServiceReplyHolder(view: View) : ReplyItemHolder(view)


        inner class UserReplyHolder(view: View) : ReplyItemHolder(view) {

            override fun bind(position: Int, data: Reply?) {
                super.bind(position, data)
                // Name and avatar come from the current session, not from the reply, since
                // user-type rows are only the replies whose `self` is true.
                itemView.findViewById<TextView>(R.id.textName).text = UserSession.getInstance().name
                ImageLoader.loadLogo(context, itemView.findViewById(R.id.image), UserSession.getInstance().avatar)
            }

        }

    }

    inner class ReplyDialog(context: Context) : BottomSheetDialog(context) {

        init {
            setContentView(R.layout.dialog_ticket_reply)
            findViewById<ImageView>(R.id.btnSend).setOnClickListener {
                // The ticket id is set on each send, so the shared editor always targets the
                // current ticket.
                editor.id = ticketId
                editor.content = findViewById<EditText>(R.id.input).text.toString()
                ticketReplyViewModel.reply(editor)
            }
        }

    }

}
