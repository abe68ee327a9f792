/*
 * Turns the drawer header into the traffic-reset layout. It hides the check-in, exchange and
 * VIP-expiry views, shows the reset and order buttons, and fills in the plan name, reset days and
 * email from UserSession. Tapping reset asks for confirmation, requests a "reset_price" order for
 * the stored plan and shows loading. An observer, attached once per activity, hides loading and
 * then opens a purchase dialog with the returned order number, or shows the failure message. The
 * view model and its owner live at file level. A weak reference lets the owner be collected and
 * triggers re-binding when a different activity calls in. The remaining hooks do nothing.
 */
package com.ralvovio.demo

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.ui.MainBaseActivity
import com.ralvovio.demo.ui.MainBaseConnectFragment
import com.ralvovio.demo.ui.MainDrawerActivity
import com.ralvovio.demo.ui.OrderListActivity
import com.ralvovio.demo.ui.PurchaseDialog
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.OrderCreateViewModel
import org.jetbrains.anko.startActivity
import java.lang.ref.WeakReference

/**
 * Assigned on the first doOnUpdateNavigate call of each drawer activity, and shared by its later
 * calls. Reading it before that throws.
 */
lateinit var resetTrafficOrderViewModel: OrderCreateViewModel
    private set
/**
 * Compared by identity, so a repeat call from the same activity skips re-registering. A new or
 * recreated activity gets its own view model and observer.
 */
private var resetTrafficOrderOwner: WeakReference<MainDrawerActivity>? = null

/**
 * The default is evaluated at each call, so intToString() returns the current vip value as text.
 */
fun intToString(value: Int = UserSession.getInstance().vip): String = value.toString()

fun MainDrawerActivity.doOnUpdateNavigate() {
    if (resetTrafficOrderOwner?.get() !== this) {
        resetTrafficOrderOwner = WeakReference(this)
        resetTrafficOrderViewModel = ViewModelProviders.of(this).get(OrderCreateViewModel::class.java)
        resetTrafficOrderViewModel.observerData(this, Observer { rs ->
            hideLoading()
            if (rs is Resource.Success) {
                // rs.data becomes the order number passed to setOrderNo. If it is null, no dialog
                // appears, although loading has already been hidden.
                rs.data?.run {
                    PurchaseDialog(this@doOnUpdateNavigate).apply {
                        val cycle = PayCycle().apply {
                            name = getString(ResourceIds.StringIds.user_traffic_reset)
                            value = "reset_price"
                        }
                        setOrderNo(this@run)
                        // the current plan is kept as JSON under "tup"
                        showPlanSummary(
                            JsonUtils.fromJson(UserSession.getInstance().getString("tup", ""), Plan::class.java)!!,
                            cycle
                        )
                        show()
                    }
                }
            } else if (rs is Resource.Failure) {
                // A failure without a message shows an empty string.
                showMessage(rs.throwable.message ?: "")
            }
        })
    }
    findViewById<View>(ResourceIds.Id.btnCheckin)?.visibility = View.GONE
    findViewById<View>(ResourceIds.Id.btnTrafficReset)?.apply {
        visibility = View.VISIBLE
    }
    findViewById<View>(ResourceIds.Id.btnOrder)?.apply {
        visibility = View.VISIBLE
    }
    findViewById<View>(ResourceIds.Id.btnExcharge)?.apply {
        visibility = View.GONE
    }
    findViewById<View>(ResourceIds.Id.layoutVipExpireDate)?.apply {
        visibility = View.GONE
    }
    findViewById<View>(ResourceIds.Id.btnTrafficReset)?.setOnClickListener {
        MessageDialog.Builder(this)
            .setTitle(ResourceIds.StringIds.user_reset_traffic_remark_title)
            .setMessage(ResourceIds.StringIds.user_reset_traffic_remark_content)
            .setNegativeButton(ResourceIds.StringIds.text_cancel,
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .setPositiveButton(ResourceIds.StringIds.text_confirm2,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    // The plan id is null when fromJson yields no plan; the create request is
                    // still sent with it.
                    resetTrafficOrderViewModel.create("reset_price",
                        JsonUtils.fromJson(UserSession.getInstance().getString("tup", ""), Plan::class.java)?.id)
                    showLoading()
                })
            .show()
    }
    findViewById<View>(ResourceIds.Id.btnOrder)?.setOnClickListener {
        startActivity<OrderListActivity>()
    }
    findViewById<TextView>(ResourceIds.Id.textVip)?.apply {
        text = JsonUtils.fromJson(UserSession.getInstance().getString("tup", ""), Plan::class.java)?.name
    }
    findViewById<TextView>(ResourceIds.Id.textTrafficExpire)?.apply {
        visibility = View.VISIBLE
    }
    findViewById<TextView>(ResourceIds.Id.textTrafficExpire)?.apply {
        // planResetDays fills the placeholder in the expiry format string.
        text = getString(ResourceIds.StringIds.traffic_expire_date_format, UserSession.getInstance().planResetDays)
    }
    findViewById<TextView>(ResourceIds.Id.textName)?.apply {
        text = UserSession.getInstance().getEmail()
    }
    findViewById<TextView>(ResourceIds.Id.textEmail)?.apply {
        visibility = View.GONE
    }
}

/**
 * This hook and the three fragment hooks below have empty bodies and do nothing.
 */
fun MainBaseActivity.doOnMainCreate() {}

fun MainBaseConnectFragment.doOnResume() {}

fun MainBaseConnectFragment.doOnDisplay() {}

fun MainBaseConnectFragment.doOnConnected() {}
