/*
 * Shows the purchasable plans as a refreshable list, and lets the user open an order screen for
 * one of them. The fragment joins the event bus in onCreate and leaves it in onDestroy.
 * onViewCreated builds the recycler, its listeners and spacing, then gets PlanListViewModel,
 * observes it and starts the first load. Refresh, retry and a sign-in change to User all call
 * list(), and every result returns through the one observer, which picks the empty, content or
 * error state.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.common.widget.plus.OnErrorListener
import com.ralvovio.common.widget.plus.OnRefreshListener
import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.R
import com.ralvovio.demo.SpacingItemDecoration
import com.ralvovio.demo.ThemeConstants
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.PlanListViewModel
import kotlinx.android.synthetic.main.fragment_main_store_v2b.*
import org.jetbrains.anko.startActivity

class MainStorePageFragment : ParentFragment() {
    companion object {
        fun newInstance() = MainStorePageFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    lateinit var adapter: ItemAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so sign-in events reach
        // onSignStatusChanged for the fragment's whole lifetime.
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    lateinit var planListViewModel: PlanListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_store_v2b, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler.setLayoutManager(LinearLayoutManagerWrapper(context))
        recycler.setLoadMoreEnabled(false)

        adapter = ItemAdapter(context!!)
        recycler.setAdapter(adapter)

        recycler.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // The observer below replaces this loading state with content, empty or error when
                // list() answers.
                recycler.showLoading(LoadType.Refresh)
                planListViewModel.list()
            }
        })
        recycler.setOnErrorListener(object : OnErrorListener {
            override fun onRetry() {
                recycler.showLoading(LoadType.Get)
                planListViewModel.list()
            }
        })

        context?.resources?.apply {
            val size = getDimensionPixelOffset(R.dimen.sizeMargin)
            // In day mode the second spacing value equals the margin; otherwise the status bar
            // margin is added, so a 16 px margin and a 24 px status bar margin give 40 px.
            recycler.recycler.addItemDecoration(
                SpacingItemDecoration(
                    size,
                    if (ThemeConstants.MODE_DAY == ThemeConstants.DEFAULT_MODE) {
                        size
                    } else {
                        // leave room for the status bar
                        context!!.resources.getDimensionPixelOffset(R.dimen.sizeMarginStatusBar) + size
                    },
                    size
                )
            )
        }

        planListViewModel = ViewModelProviders.of(this).get(PlanListViewModel::class.java)
        planListViewModel.observerData(this, object : Observer<Resource<List<Plan>>> {
            override fun onChanged(resource: Resource<List<Plan>>?) {
                when (resource) {
                    is Resource.Success -> {
                        // A null list makes the safe call yield null, and null != false is true;
                        // an empty list gives true != false; only a non-empty list gives false and
                        // reaches showContent.
                        if (resource.data?.isNullOrEmpty() != false) {
                            recycler.showEmpty()
                            return
                        }
                        recycler.showContent()
                        // Clearing first makes each successful load replace the rows rather than
                        // extend them.
                        adapter.clear()
                        adapter.addAll(resource.data, false)

                    }
                    is Resource.Failure -> {
                        recycler.showError()
                    }
                }
            }
        })
        // The first request is sent only after the observer is attached, so its result is
        // delivered.
        loadPlans()
    }

    private fun loadPlans() {
        recycler.showLoading(LoadType.Get)
        planListViewModel.list()
    }

    @Subscribe(tags = [Tag("sign_in_status_changed")], thread = EventThread.MAIN_THREAD)
    fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        // Other statuses leave the shown plans unchanged; no loading state is shown, so the rows
        // are swapped in place when the new result arrives.
        if (status == AuthManager.SignInStatus.User) {
            planListViewModel.list()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    class ItemAdapter(context: Context) : AdapterPlus<Plan>(context) {
        override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<Plan> {
            return PlanViewHolder(createView(R.layout.item_store_plan, parent))
        }

        class PlanViewHolder(itemView: View) : ItemViewHolder<Plan>(itemView) {
            override fun bind(position: Int, data: Plan?) {
                itemView.findViewById<TextView>(R.id.textName).text = data?.name
                data?.payCycle?.let { payCycle ->
                    itemView.findViewById<TextView>(R.id.textPrice).apply {
                        // The price line is a fixed prefix, the cycle's price, a slash and the
                        // cycle's name; it is set only when the plan has a pay cycle.
                        text = "\uffe5${payCycle.price} / ${payCycle.name}"
                    }
                }
                itemView.findViewById<TextView>(R.id.textContent).apply {
                    text = TrafficFormatter.fromHtml(data?.content)
                    // The content is parsed as HTML, and LinkMovementMethod makes the links in it
                    // respond to taps.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }

            init {
                // The listener is set once per holder and reads itemObject at tap time, so it
                // opens OrderActivity with the plan currently bound to the row, passed as data,
                // with its id passed as id.
                itemView.findViewById<Button>(R.id.btnPurchase).setOnClickListener {
                    context.startActivity<OrderActivity>(
                        "data" to itemObject,
                        "id" to itemObject.id
                    )
                }
            }
        }
    }
}
