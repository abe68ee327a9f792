/*
 * onInitView sets up a PlusDefaultRecyclerView with refresh, retry and spacing, attaches
 * TicketAdapter and subscribes to TicketListViewModel before the first load. Each load marks a
 * loading type on the list and calls list(). handleResult then replaces the whole adapter content
 * and shows the empty, content or error page. Rows open TicketActivity with the ticket and its id,
 * and the list reloads in onRestart.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.common.widget.plus.OnErrorListener
import com.ralvovio.common.widget.plus.OnRefreshListener
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.demo.R
import com.ralvovio.demo.SpacingItemDecoration
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.stateText
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.TicketListViewModel

/**
 * Ticket list: a row opens the ticket, the button opens a new one.
 */
class TicketListActivity : ParentActivity() {

    private lateinit var listViewModel: TicketListViewModel

    private var adapter: TicketAdapter? = null

    /**
     * Looked up on each access rather than cached, so it only works after setContentView has run.
     */
    private val recycler: PlusDefaultRecyclerView
        get() = findViewById(R.id.recycler)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_list)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        recycler.setLayoutManager(LinearLayoutManager(self()))
        // The panel returns every ticket in one call, so there is no paging.
        recycler.setLoadMoreEnabled(false)
        recycler.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Marks the load as LoadType.Refresh instead of the Get used by loadTickets; both
                // paths end in the same list() call and handleResult.
                recycler.onLoadingTypeChanged(LoadType.Refresh)
                listViewModel.list()
            }
        })
        recycler.setOnErrorListener(object : OnErrorListener {
            override fun onRetry() {
                loadTickets()
            }
        })
        recycler.recycler.addItemDecoration(SpacingItemDecoration(
                0,
                SpacingItemDecoration.Orientation.Vertical,
                resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall),
                resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall)
        ))

        adapter = TicketAdapter(self())
        recycler.setAdapter(adapter)

        findViewById<View>(R.id.btnCreate).setOnClickListener {
            startActivity(Intent(this, TicketCreateActivity::class.java))
        }

        // Registering before the first loadTickets call means that load's result already has an
        // observer.
        listViewModel = ViewModelProviders.of(this).get(TicketListViewModel::class.java)
        listViewModel.observerData(this, Observer { resource ->
            handleResult(resource)
        })

        loadTickets()
    }

    /**
     * Coming back from a new, replied or closed ticket shows the list as the panel has it now.
     */
    override fun onRestart() {
        super.onRestart()
        loadTickets()
    }

    /**
     * Loading or other states fall through both branches and change nothing.
     */
    private fun handleResult(resource: Resource<List<Ticket>>?) {
        if (resource is Resource.Success) {
            // Clearing first makes each result replace the list rather than append to it. For
            // example, zero tickets after a clear gives showEmpty.
            adapter?.clear()
            val list = resource.data
            if (list.isNullOrEmpty()) {
                recycler.showEmpty()
            } else {
                adapter?.addAll(list, false)
                recycler.showContent()
            }
        } else if (resource is Resource.Failure) {
            // On failure the adapter keeps its previous rows and only the view state changes; the
            // retry listener then runs loadTickets.
            recycler.showError()
        }
    }

    private fun loadTickets() {
        recycler.onLoadingTypeChanged(LoadType.Get)
        listViewModel.list()
    }

    inner class TicketAdapter(context: Context) : AdapterPlus<Ticket>(context) {

        override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<Ticket> {
            // Rows reuse the item_notification layout, which must contain textTitle, textContent
            // and textDate for bind.
            return TicketViewHolder(inflater.inflate(R.layout.item_notification, parent, false))
        }

        inner class TicketViewHolder(itemView: View) : ItemViewHolder<Ticket>(itemView) {

            init {
                // itemObject is read when the row is clicked, not when the listener is set, so
                // each holder needs only one listener.
                itemView.setOnClickListener {
                    startActivity(Intent(this@TicketListActivity, TicketActivity::class.java)
                            .putExtra("data", itemObject)
                            .putExtra("id", itemObject.id))
                }
            }

            override fun bind(position: Int, item: Ticket?) {
                itemView.findViewById<TextView>(R.id.textTitle).text = item?.title
                itemView.findViewById<TextView>(R.id.textContent).text = item?.stateText
                // Milliseconds are divided by 1000 to pass seconds, so 5,000 ms becomes 5. A null
                // ticket or date passes null on to the formatter.
                itemView.findViewById<TextView>(R.id.textDate).text = TrafficFormatter.formatTimestamp(item?.createDate?.time?.div(1000))
            }
        }
    }
}
