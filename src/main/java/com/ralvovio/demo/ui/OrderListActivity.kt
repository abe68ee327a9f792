/*
 * Shows the user's orders in a pull-to-refresh list and lets them pay for or cancel pending ones.
 * Order data comes from listViewModel and is rendered by the inner OrderAdapter. Cancelling goes
 * through orderCancelViewModel and reloads the list on success. Paying opens a PurchaseDialog
 * whose finish callback also reloads the list. ParentActivity calls onInitView after onCreate
 * returns, so the views from activity_orders already exist when it runs.
 */
package com.ralvovio.demo.ui

import android.content.Context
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
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.R
import com.ralvovio.demo.SpacingItemDecoration
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.order.OrderListViewModel
import com.ralvovio.presentation.vm.pay.OrderCancelViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel
import kotlinx.android.synthetic.main.activity_orders.*

/**
 * 订单列表
 */
class OrderListActivity : ParentActivity() {

    // Assigned in onInitView, so any use before that point throws; both observers are bound to
    // this activity's lifecycle.
    private lateinit var listViewModel: OrderListViewModel
    private lateinit var orderCancelViewModel: OrderCancelViewModel
    private lateinit var userInfoViewModel: UserInfoViewModel

    // Nullable so handleResult can skip item changes without failing if it runs before the adapter
    // is created.
    private var adapter: OrderAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, but ParentActivity posts onInitView to the decor view's
        // queue, so the layout is already set when the recycler is touched.
        setContentView(R.layout.activity_orders)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        // 初始化RecyclerView
        recycler.layoutManager = LinearLayoutManager(self())
        // Load-more is off because one list() call returns every order.
        recycler.setLoadMoreEnabled(false)
        recycler.onRefreshListener = object : OnRefreshListener {
            override fun onRefresh() {
                // Refresh, not Get, tells the recycler the load came from a pull, so it keeps the
                // current content instead of showing the full loading state.
                recycler.onLoadingTypeChanged(LoadType.Refresh)
                listViewModel.list()
            }
        }
        recycler.onErrorListener = object : OnErrorListener {
            override fun onRetry() {
                // Retry from the error view uses the same path as the first load.
                loadOrders()
            }
        }
        recycler.recycler.addItemDecoration(SpacingItemDecoration(
                0,
                SpacingItemDecoration.Orientation.Vertical,
                self().resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall),
                self().resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall)
        ))

        adapter = OrderAdapter(self())
        recycler.adapter = adapter

        // ViewModel初始化
        listViewModel = ViewModelProviders.of(this).get(OrderListViewModel::class.java)
        // Each emitted Resource replaces the whole list.
        listViewModel.observerData(this, Observer { resource ->
            handleResult(resource)
        })

        // A key of its own: a PurchaseDialog's destroyViewModels drops this activity's observers of the default instance.
        orderCancelViewModel = ViewModelProviders.of(this).get("orders", OrderCancelViewModel::class.java)
        orderCancelViewModel.observerData(this, Observer { resource ->
            handleCancelResult(resource)
        })

        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)

        loadOrders()
    }

    /**
     * 处理列表数据
     */
    private fun handleResult(resource: Resource<List<Order>>) {
        when (resource) {
            is Resource.Success -> {
                // The adapter is cleared first, so a reload never duplicates rows.
                adapter?.clear()
                val list = resource.data
                // Only a non-null list with no items switches to the empty view.
                if (list != null && list.isEmpty()) {
                    recycler.showEmpty()
                } else {
                    adapter?.addAll(list, false)
                    recycler.showContent()
                }
            }
            is Resource.Failure -> {
                // The error view's retry button leads back to loadOrders.
                recycler.showError()
            }
        }
    }

    /**
     * 加载数据
     */
    private fun loadOrders() {
        recycler.onLoadingTypeChanged(LoadType.Get)
        // The result arrives later through the observer registered in onInitView, not as a return
        // value.
        listViewModel.list()
    }

    private fun cancelOrder(orderNo: String) {
        // The loading dialog stays up until handleCancelResult hides it, whether the cancel
        // succeeds or fails.
        showLoading()
        orderCancelViewModel.done(orderNo)
    }

    /**
     * 处理取消订单结果
     */
    private fun handleCancelResult(resource: Resource<Boolean>) {
        hideLoading()
        when (resource) {
            is Resource.Success -> {
                // 取消成功，刷新列表
                loadOrders()
            }
            is Resource.Failure -> {
                // If the failure has no message, an empty string is passed on.
                showMessage(resource.throwable.message ?: "")
            }
        }
    }


    /**
     * 订单列表适配器
     */
    inner class OrderAdapter(context: Context) : AdapterPlus<Order>(context) {

        /**
         * Holds only the most recent dialog, because each purchase click builds a new one.
         */
        private var purchaseDialog: PurchaseDialog? = null

        override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<Order> {
            val view = createView(R.layout.item_order, parent)
            return OrderViewHolder(view)
        }

        inner class OrderViewHolder(itemView: View) : ItemViewHolder<Order>(itemView) {

            init {
                // The listener is set once per holder and reads itemObject when clicked, so it
                // acts on whichever order the holder is bound to at that moment.
                itemView.findViewById<TextView>(R.id.btnPurchase).setOnClickListener {
                    purchaseDialog = PurchaseDialog(context)
                    purchaseDialog?.apply {
                        showPlanSummary(itemObject.plan, resolvePayCycle(itemObject))
                        setOrderNo(itemObject.no)
                    }
                    purchaseDialog?.show()
                    // The callback is attached after show(); when the purchase finishes, the list
                    // is reloaded so the order's new status appears.
                    purchaseDialog?.setFinishCallback(object : PurchaseDialog.FinishCallback {
                        override fun onFinish() {
                            loadOrders()
                        }
                    })
                }
                itemView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
                    cancelOrder(itemObject.no)
                }
            }

            private fun resolvePayCycle(order: Order?): PayCycle? {
                // Picks the plan's pay cycle whose value equals the order's cycle. For example,
                // cycle 12 matches the entry with value 12. The result is null when there is no
                // order, plan or matching entry.
                return order?.plan?.payCycles?.firstOrNull { it.value == order.cycle }
            }

            override fun bind(position: Int, data: Order?) {
                itemView.findViewById<TextView>(R.id.textName).text = data?.plan?.name
                itemView.findViewById<TextView>(R.id.textNo).text = data?.no
                itemView.findViewById<TextView>(R.id.textType).text = resolvePayCycle(data)?.name
                itemView.findViewById<TextView>(R.id.textPrice).text =
                        TrafficFormatter.formatPriceCents(data?.totalAmount ?: 0)
                itemView.findViewById<TextView>(R.id.textStatus).text = getStatusText()
                itemView.findViewById<TextView>(R.id.textStatus).setTextColor(getStatusColor())
                itemView.findViewById<TextView>(R.id.textDate).text =
                        TrafficFormatter.formatTimestamp(data?.createTime ?: 0L)

                // 待付款订单显示购买和取消按钮
                itemView.findViewById<TextView>(R.id.btnPurchase).visibility =
                        if (data?.status == 0) View.VISIBLE else View.GONE
                // Both buttons show only for status 0 (pending payment), matching the orange
                // pending status.
                itemView.findViewById<TextView>(R.id.btnCancel).visibility =
                        if (data?.status == 0) View.VISIBLE else View.GONE
            }

            private fun getStatusText(): String {
                // Status codes: 0 pending, 1 and 3 both success, 2 cancelled, 4 failed; any other
                // code gets no text.
                return when (itemObject.status) {
                    0 -> AppKeeper.getInstance().getString(R.string.order_status_paying)
                    1 -> AppKeeper.getInstance().getString(R.string.order_status_success)
                    2 -> AppKeeper.getInstance().getString(R.string.order_status_cancel)
                    3 -> AppKeeper.getInstance().getString(R.string.order_status_success)
                    4 -> AppKeeper.getInstance().getString(R.string.order_status_failure)
                    else -> ""
                }
            }

            private fun getStatusColor(): Int {
                val resources = context.resources
                return when (itemObject.status) {
                    // Colors follow the same codes; unknown codes fall back to the pending orange.
                    0 -> resources.getColor(R.color.colorOrange)
                    1 -> resources.getColor(R.color.colorButtonPrimary)
                    2 -> resources.getColor(R.color.colorTextGreyLight)
                    3 -> resources.getColor(R.color.colorButtonPrimary)
                    4 -> resources.getColor(R.color.colorTextGreyLight)
                    else -> resources.getColor(R.color.colorOrange)
                }
            }
        }
    }
}
