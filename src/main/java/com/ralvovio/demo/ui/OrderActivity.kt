/*
 * Runs the order screen for one plan: it shows the plan, lets the user pick a pay cycle, apply a
 * promo code and create an order. DataActivity delivers the loaded Plan into onDataChanged, which
 * refills CycleAdapter and redraws the price summary. Cycle clicks, successful promo checks and
 * new plan data all end in updateSummary, so the summary always follows the current selection and
 * promo. The purchase button captures the selected cycle and requests an order. Success opens
 * PurchaseDialog with the returned order id, and finishing the dialog closes the activity. Each
 * request shows loading first, and its observer hides it on every result.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.demo.ResourceIds.Id
import com.ralvovio.demo.ResourceIds.Layout
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.bean.Promo
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.OrderCreateViewModel
import com.ralvovio.presentation.vm.pay.PlanViewModel
import com.ralvovio.presentation.vm.pay.PromoViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel

/**
 * The generic arguments make data the loaded Plan that every summary, request and dialog call
 * reads.
 */
class OrderActivity : DataActivity<Plan, PlanViewModel>() {

    private lateinit var orderCreateViewModel: OrderCreateViewModel
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var promoViewModel: PromoViewModel

    /**
     * Set only when the purchase button is pressed, so the dialog shows the cycle the order was
     * made with.
     */
    private var payCycle: PayCycle? = null
    /**
     * Stays null until a promo check succeeds. A later failed check leaves the earlier promo, and
     * its discount, in place.
     */
    private var promo: Promo? = null
    private var cycleAdapter: CycleAdapter? = null

    private var orderId: String? = null

    private lateinit var purchaseDialog: PurchaseDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( Layout.activity_order)
    }

    override fun onInitView(bundle: Bundle?) {
        // The adapter is assigned before super.onInitView, which may deliver data into
        // onDataChanged and fill this adapter.
        cycleAdapter = CycleAdapter(self())
        (findViewById<RecyclerView>(Id.cycleGroup)).adapter = cycleAdapter
        (findViewById<RecyclerView>(Id.cycleGroup)).layoutManager = FlexboxLayoutManager(self())
        super.onInitView(bundle)

        purchaseDialog = PurchaseDialog(self())

        // Reading the selection at click time means the order uses whichever row is checked now.
        findViewById<Button>(Id.btnPurchase).setOnClickListener {
            payCycle = cycleAdapter?.selectedCycle
            createOrder()
        }
        findViewById<ImageView>(Id.btnPromo).setOnClickListener {
            applyPromo()
        }

        purchaseDialog.setCancelOnDismiss(true)
        // Finishing a purchase closes both the dialog and the order screen.
        purchaseDialog.setFinishCallback(object : PurchaseDialog.FinishCallback{
            override fun onFinish() {
                purchaseDialog.dismiss()
                finish()
            }
        })

        orderCreateViewModel = ViewModelProviders.of(this).get(OrderCreateViewModel::class.java)
        orderCreateViewModel.observerData(this, Observer { resource ->
            hideLoading()
            // A success without an order id stores null and opens no dialog.
            if (resource is Resource.Success<String>){
                val orderId = resource.data
                this.orderId = orderId
                if (orderId != null){
                    showPurchaseDialog()
                }
            }else if (resource is Resource.Failure){
                showMessage(resource.throwable.message ?: "")
            }
        })

        promoViewModel = ViewModelProviders.of(this).get(PromoViewModel::class.java)
        promoViewModel.observerData(this, Observer { resource ->
            hideLoading()
            if (resource is Resource.Success<Promo>){
                val promo = resource.data
                if (promo != null){
                    this.promo = promo
                    updateSummary()
                }
            }else if (resource is Resource.Failure){
                showMessage(resource.throwable.message ?: "")
            }
        })

        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
    }

    override fun onDataChanged() {
        findViewById<TextView>(Id.textName).text = data?.name
        findViewById<TextView>(Id.textContent).text = TrafficFormatter.fromHtml(data?.content ?: "")

        // Clearing before adding keeps a repeated load from duplicating cycles; selectedIndex is
        // not reset, so past the new list's end no cycle is selected.
        cycleAdapter?.clear()
        cycleAdapter?.addAll(data?.payCycles, false)
        updateSummary()
    }

    /**
     * Rebuilds the whole summary from the current selection and promo, so callers need no ordering
     * beyond updating that state first.
     */
    private fun updateSummary(){
        val cycle = cycleAdapter?.selectedCycle
        findViewById<TextView>(Id.textOrderName).text = "${data?.name}&${cycle?.name}"
        findViewById<RelativeLayout>(Id.layoutDiscount).visibility = if (promo == null) View.GONE else View.VISIBLE
        findViewById<TextView>(Id.textOrderPrice).text = "￥${cycle?.price}"
        // Without a promo, the total equals the displayed cycle price. The block below overwrites
        // it when a promo is set.
        findViewById<TextView>(Id.textAmount).text = findViewById<TextView>(Id.textOrderPrice).text

        val promo = promo
        promo?.run {
            // Type 1 subtracts value directly. Type 2 takes a percentage using integer division:
            // for a priceValue of 5000 and a value of 20, the discount is 1000 and the total is
            // 4000. Any other type gives no discount.
            val discountValue   = if (type == 1){
                // fixed amount off
                value
            }else if (type == 2){
                // percentage of the price off
                value * (cycle?.priceValue ?: 0) / 100
            }else{
                0
            }
            findViewById<TextView>(Id.textDiscount).text = "-${TrafficFormatter.formatPriceCents(discountValue)}"
            findViewById<TextView>(Id.textAmount).text = TrafficFormatter.formatPriceCents((cycle?.priceValue ?: 0) - discountValue)
        }
    }

    private fun applyPromo(){
        hideKeyboardIfNeeded()
        showLoading()
        // Sends the typed code with the plan id. The result arrives in the promoViewModel
        // observer, which stores the promo and refreshes the summary.
        promoViewModel.check(findViewById<EditText>(Id.inputPromo).text.toString(), data?.id)
    }

    private fun createOrder(){
        hideKeyboardIfNeeded()
        showLoading()
        // Passes the cycle's value, the plan id and the applied promo code, or null when no promo
        // has been applied.
        orderCreateViewModel.create(payCycle?.value, data?.id, promo?.code)
    }

    private fun showPurchaseDialog(){
        purchaseDialog.setOrderNo(orderId)
        purchaseDialog.showPlanSummary(data, payCycle)
        purchaseDialog.show()
    }


    inner class CycleAdapter(context: Context) : AdapterPlus<PayCycle>(context) {

        /**
         * Starts at 0, so the first cycle of a loaded plan is selected by default.
         */
        var selectedIndex = 0

        /**
         * The item at selectedIndex, or null while the adapter holds no such item (for example
         * after clear(), or for a plan with no cycles).
         */
        val selectedCycle: PayCycle?
            get() = getItems().getOrNull(selectedIndex)

        override fun createViewHolder(group: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<PayCycle> {
            val view = createView(Layout.item_order_cycle, group)
            return CycleViewHolder(view)
        }

        inner class CycleViewHolder(itemView: View) : ItemViewHolder<PayCycle>(itemView) {
            init {
                itemView.findViewById<View>(Id.layout).setOnClickListener {
                    // Rebinding every row leaves only the clicked row's radio checked. The summary
                    // call reaches the enclosing activity through the inner class.
                    selectedIndex = getPosition()
                    notifyDataSetChanged()
                    updateSummary()
                }
            }

            override fun bind(position: Int, data: PayCycle?) {
                itemView.findViewById<TextView>(Id.textName).text = data?.name
                // The checked state comes only from selectedIndex, so recycled rows never keep a
                // stale check.
                itemView.findViewById<CheckBox>(Id.radio).isChecked = position == selectedIndex
            }
        }
    }
}
