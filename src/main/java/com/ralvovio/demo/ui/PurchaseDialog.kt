/*
 * Bottom-sheet dialog that takes the user through paying one order. Construction wires the views
 * and six activity-scoped view models, each observed here, and starts loading the pay types;
 * setOrderNo then loads the order detail and sets the order number that later requests use.
 * Tapping a pay type stores it in payType and sends a pay request, which either completes at once
 * or opens a web page; the confirm button queries the payment status. The paid flag, set by the
 * pay-request and pay-query observers, decides on dismiss whether the order is cancelled or the
 * view models are destroyed.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.common.widget.dialog.BottomSheetDialog
import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.OrderCancelViewModel
import com.ralvovio.presentation.vm.pay.OrderDetailViewModel
import com.ralvovio.presentation.vm.pay.PayQueryViewModel
import com.ralvovio.presentation.vm.pay.PayRequestViewModel
import com.ralvovio.presentation.vm.pay.PayTypeViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel

class PurchaseDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * The context must be a ParentActivity; any other context makes this cast throw.
     */
    private val activity: ParentActivity = context as ParentActivity

    private lateinit var payTypeViewModel: PayTypeViewModel
    private lateinit var payQueryViewModel: PayQueryViewModel
    private lateinit var payRequestViewModel: PayRequestViewModel
    private lateinit var orderDetailViewModel: OrderDetailViewModel
    private lateinit var orderCancelViewModel: OrderCancelViewModel
    private lateinit var userInfoViewModel: UserInfoViewModel

    private lateinit var payTypeAdapter: PayTypeAdapter

    private var orderNo: String? = null
    private var payType: PayType? = null
    private var cancelOnDismiss: Boolean = false
    private var paid: Boolean = false
    private var finishCallback: FinishCallback? = null

    init {
        setContentView(ResourceIds.Layout.dialog_order_purchase)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnDismissListener {
            if (!paid && isCancelOnDismiss()) {
                cancelOrder()
            }
        }

        payTypeAdapter = PayTypeAdapter(context)
        findViewById<RecyclerView>(ResourceIds.Id.recycler).adapter = payTypeAdapter
        findViewById<RecyclerView>(ResourceIds.Id.recycler).layoutManager = LinearLayoutManagerWrapper(context)

        findViewById<ImageView>(ResourceIds.Id.btnClose).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(ResourceIds.Id.btnConfirm).setOnClickListener {
            queryPayStatus()
        }

        // ViewModelProviders.of scopes these view models to the activity, so the same instances
        // outlive the dialog and are shared with the activity's other users; after this cast,
        // context is smart-cast for the later calls.
        payTypeViewModel = ViewModelProviders.of(context as FragmentActivity).get(PayTypeViewModel::class.java)
        payTypeViewModel.observerData(context, Observer {
            if (it is Resource.Success) {
                showPayTypes(it.data)
            }
        })
        // Pay types load at once, without needing an order number.
        payTypeViewModel.get()

        payQueryViewModel = ViewModelProviders.of(context).get(PayQueryViewModel::class.java)
        payQueryViewModel.observerData(context, Observer {
            activity.hideLoading()
            when (it) {
                is Resource.Success -> {
                    // Only an exact true counts as paid; null or false shows the error message and
                    // keeps the dialog open.
                    paid = it.data == true
                    activity.showMessageRes(if (paid) ResourceIds.Strings.pay_status_success else ResourceIds.Strings.pay_status_error)
                    if (paid) {
                        finish()
                    }
                }
                is Resource.Failure -> {
                    activity.showMessage(it.throwable.message ?: "")
                }
            }
        })

        payRequestViewModel = ViewModelProviders.of(context).get(PayRequestViewModel::class.java)
        payRequestViewModel.observerData(context, Observer {
            activity.hideLoading()
            // Reset before each result, so only a finished request marks the order as paid.
            paid = false
            when (it) {
                is Resource.Success -> {
                    it.data?.let {
                        // A finished request needs no web page; return@Observer skips opening one.
                        if (it.finished) {
                            paid = true
                            activity.showMessageRes(ResourceIds.Strings.pay_status_success)
                            finish()
                            return@Observer
                        }
                        val url = it.url
                        // Otherwise payment goes on in a web page, and a null url is passed as an
                        // empty string.
                        AppNavigator.openWebPage(context, context.getString(ResourceIds.Strings.order_purchase), url ?: "")
                    }
                }
                is Resource.Failure -> {
                    activity.showMessage(it.throwable.message ?: "")
                }
            }
        })

        orderDetailViewModel = ViewModelProviders.of(context).get(OrderDetailViewModel::class.java)
        orderDetailViewModel.observerData(context, Observer {
            // Hidden on every emission, not only on success or failure.
            findViewById<ProgressBar>(ResourceIds.Id.progressbar).visibility = View.GONE
            when (it) {
                is Resource.Success -> {
                    it.data?.let {
                        val plan = it.plan
                        // For an order with isReset true, the reset cycle's name and price are
                        // shown instead of the normal cycle's.
                        val payCycle = if (it.isReset) plan?.resetPayCycle else plan?.payCycle

                        // The template prints "null" for a missing plan or cycle, e.g. plan "Pro"
                        // with no cycle gives "Pro x null".
                        findViewById<TextView>(ResourceIds.Id.textName).text = "${plan?.name} x ${payCycle?.name}"
                        findViewById<TextView>(ResourceIds.Id.textPrice).text = "￥${payCycle?.price}"

                        // The discount label and its value share one visibility and appear only
                        // when discountAmount is above 0.
                        findViewById<TextView>(ResourceIds.Id.text3).visibility = if (it.discountAmount > 0) View.VISIBLE else View.GONE
                        findViewById<TextView>(ResourceIds.Id.textPromo).visibility = findViewById<TextView>(ResourceIds.Id.text3).visibility
                        findViewById<TextView>(ResourceIds.Id.textPromo).text = "-" + TrafficFormatter.formatPriceCents(it.discountAmount)

                        // Same rule for the balance pair, keyed on balanceAmount.
                        findViewById<TextView>(ResourceIds.Id.text4).visibility = if (it.balanceAmount > 0) View.VISIBLE else View.GONE
                        findViewById<TextView>(ResourceIds.Id.textBalance).visibility = findViewById<TextView>(ResourceIds.Id.text4).visibility
                        findViewById<TextView>(ResourceIds.Id.textBalance).text = "-" + TrafficFormatter.formatPriceCents(it.balanceAmount)

                        // The total is shown as sent, not computed from price, discount and
                        // balance.
                        findViewById<TextView>(ResourceIds.Id.textAmount).text = TrafficFormatter.formatPriceCents(it.totalAmount)
                    }
                }
                is Resource.Failure -> {
                    activity.showMessage(it.throwable.message ?: "")
                }
            }
        })

        orderCancelViewModel = ViewModelProviders.of(context).get(OrderCancelViewModel::class.java)
        // Cancel results go to CancelResultObserver, which hides the loading that cancelOrder
        // shows.
        orderCancelViewModel.observerData(context, CancelResultObserver(context))

        // No observer here; this view model only triggers a user-info refresh after payment.
        userInfoViewModel = ViewModelProviders.of(context).get(UserInfoViewModel::class.java)

        setOnDismissListener {
            // On an unpaid dismiss with cancel-on-dismiss set, the order is cancelled and the view
            // models are left alive; every other dismiss destroys all six.
            if (!paid && isCancelOnDismiss()) cancelOrder() else destroyViewModels()
        }
    }

    /**
     * Read only when the dialog is dismissed.
     */
    fun setCancelOnDismiss(cancel: Boolean) {
        cancelOnDismiss = cancel
    }

    fun isCancelOnDismiss(): Boolean {
        return cancelOnDismiss
    }

    fun setFinishCallback(callback: FinishCallback?) {
        finishCallback = callback
    }

    /**
     * All six fields are assigned in init, so this can run at any time after construction.
     */
    fun destroyViewModels() {
        payTypeViewModel.destroy()
        payQueryViewModel.destroy()
        payRequestViewModel.destroy()
        orderDetailViewModel.destroy()
        orderCancelViewModel.destroy()
        userInfoViewModel.destroy()
    }

    /**
     * Lets the caller fill the name and price early; a later order-detail result writes the same
     * two views.
     */
    fun showPlanSummary(plan: Plan, cycle: PayCycle?) {
        findViewById<TextView>(ResourceIds.Id.textName).text = "${plan.name} x ${cycle?.name}"
        findViewById<TextView>(ResourceIds.Id.textPrice).text = "￥${cycle?.price}"
    }

    /**
     * The pay request, status query and cancel all send this order number, so it should be set
     * before the user acts, or null is sent.
     */
    fun setOrderNo(orderNo: String?) {
        this.orderNo = orderNo

        fetchOrderDetail()
    }

    /**
     * Replaces the whole list; a null list is passed straight to addAll.
     */
    private fun showPayTypes(data: List<PayType>?) {
        payTypeAdapter.clear()
        payTypeAdapter.addAll(data)
    }

    /**
     * The progress bar stays visible until the detail observer's next emission.
     */
    private fun fetchOrderDetail() {
        findViewById<ProgressBar>(ResourceIds.Id.progressbar).visibility = View.VISIBLE
        orderDetailViewModel.detail(orderNo)
    }

    /**
     * The pay-request observer hides this loading indicator on its next emission.
     */
    private fun sendPayRequest() {
        activity.showLoading()

        payRequestViewModel.get(PayRequestEditor().apply {
            this.orderNo = this@PurchaseDialog.orderNo
            this.payType = this@PurchaseDialog.payType
        })
    }

    /**
     * The pay-query observer hides the loading indicator and, on an exact true, finishes the
     * dialog.
     */
    private fun queryPayStatus() {
        activity.showLoading()
        payQueryViewModel.get(orderNo)
    }

    private fun cancelOrder() {
        activity.showLoading()
        orderCancelViewModel.done(orderNo)
    }

    private fun refreshUserInfo() {
        userInfoViewModel.info(true)
    }

    /**
     * paid is already true whenever this runs, so the dismiss listener takes the destroy branch
     * rather than cancelling the order.
     */
    private fun finish() {
        dismiss()

        refreshUserInfo()

        finishCallback?.onFinish()
    }

    /**
     * Inner, so its holders can set the dialog's payType and call sendPayRequest.
     */
    inner class PayTypeAdapter(context: Context) : AdapterPlus<PayType>(context) {
        override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<PayType>? {
            return PayTypeHolder(createView(ResourceIds.Layout.item_pay, parent))
        }

        inner class PayTypeHolder(itemView: View) : ItemViewHolder<PayType>(itemView) {

            init {
                // Choosing a pay type immediately starts the payment request
                itemView.setOnClickListener {
                    // The tapped item's PayType becomes the one sent in the pay request.
                    payType = itemObject
                    sendPayRequest()
                }
            }

            override fun bind(position: Int, bean: PayType?) {
                // A null bean leaves the button text empty.
                itemView.findViewById<TextView>(ResourceIds.Id.btn).text = bean?.name
            }
        }
    }

    /**
     * Called only after a payment is confirmed, once the dialog is dismissed and user info refresh
     * is requested.
     */
    interface FinishCallback {
        fun onFinish()
    }
}
