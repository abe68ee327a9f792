/*
 * Robolectric tests of the store flow against a PanelServer: the plan list, the order screen with
 * cycles and a coupon, the purchase sheet, QR payment, confirming payment, cancelling, the traffic
 * reset and the order list. setUp starts the panel, adds user ann and plan Pro, and signs in. The
 * tests then read panel.orders to see what state the app left each order in. toastAfter,
 * purchaseSheet and orderScreen each wait on the main looper until the panel's answers have
 * reached the screen.
 */
package com.ralvovio.demo.ui

import com.ralvovio.demo.launchApp
import com.ralvovio.demo.signIn
import com.ralvovio.demo.reachedBySplash
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.R
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.launch
import com.ralvovio.demo.nextScreen
import com.ralvovio.demo.startPanel
import com.ralvovio.demo.visibleText
import com.ralvovio.demo.waitFor
import com.ralvovio.stubs.PanelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Plans, order, purchase and the orders list against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private lateinit var panel: PanelServer
    private lateinit var user: PanelServer.User
    /**
     * The plan as the panel holds it; a test can change its keys before any screen loads it.
     */
    private lateinit var plan: com.alibaba.fastjson.JSONObject

    @Before
    fun setUp() {
        // reachedBySplash runs a splash only if the app's base URL is not yet this panel.
        panel = startPanel().reachedBySplash()
        user = panel.addUser("ann@panel.test", "secret1")
        plan = panel.addPlan("Pro", 2500)
        signIn(user.email, "secret1")
    }

    @After
    fun tearDown() = panel.shutdown()

    private fun text(view: View) = visibleText(view)

    private fun toastAfter(action: () -> Unit): String {
        // Reset first, so a toast from an earlier step is not taken as this action's result.
        ShadowToast.reset()
        action()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /** The purchase sheet once it shows the order's plan and the panel's pay methods. */
    private fun purchaseSheet(summary: String = "Pro x Monthly"): Dialog {
        var sheet: Dialog? = null
        // Takes the latest PurchaseDialog still showing, since earlier sheets stay in the
        // shown-dialog list.
        waitFor { sheet = ShadowDialog.getShownDialogs().lastOrNull { it is PurchaseDialog && it.isShowing }; sheet != null }
        // The sheet is ready only once it lists both the order summary and a pay method fetched
        // from the panel.
        waitFor { text(sheet!!.window!!.decorView).containsAll(listOf(summary, "Alipay")) }
        return sheet!!
    }

    private fun orderScreen(): Activity {
        // The order screen is told which plan to order by the plan's id in the "id" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderActivity::class.java).putExtra("id", plan.getString("id"))
        return launch(intent).also { screen -> waitFor { text(screen.window.decorView).contains("Pro") } }
    }

    @Test
    fun plansListThenOrderWithCycleAndPromo() {
        // A coupon the panel accepts; it halves the price below.
        panel.addCoupon("HALF", 2, 50)
        val store = Robolectric.buildActivity(StoreActivity::class.java).setup().get()
        waitFor { text(store.window.decorView).contains("Pro") }
        store.findViewById<View>(R.id.btnPurchase).performClick()
        val order = nextScreen(store)
        val cycles = order.findViewById<RecyclerView>(R.id.cycleGroup)
        // The screen is ready once the plan name shows and both cycles are listed.
        waitFor { text(order.window.decorView).contains("Pro") && cycles.childCount == 2 }
        cycles.getChildAt(1).performClick()
        // Picking the second cycle shows its price, ¥250.00.
        assertEquals("\uffe5250.00", order.findViewById<TextView>(R.id.textOrderPrice).text.toString())
        order.findViewById<EditText>(R.id.inputPromo).setText("HALF")
        order.findViewById<View>(R.id.btnPromo).performClick()
        // The promo is checked with the panel, so the test waits for the amount to become half:
        // ¥250.00 to ¥125.00.
        waitFor { order.findViewById<TextView>(R.id.textAmount).text.toString() == "\uffe5125.00" }
        order.findViewById<EditText>(R.id.inputPromo).setText("NOPE")
        assertEquals("Invalid coupon", toastAfter { order.findViewById<View>(R.id.btnPromo).performClick() })
    }

    @Test
    fun aPlanWithNoCyclesStillOpensItsOrderScreen() {
        // With both price keys removed the plan has no cycles; the test passes only if clicking
        // purchase does not throw.
        plan.remove("month_price")
        plan.remove("year_price")
        orderScreen().findViewById<View>(R.id.btnPurchase).performClick()
    }

    @Test
    fun rechargeQrCodeReportsAnUnpaidQueryToItsCallerOnly() {
        val screen = Robolectric.buildActivity(PayRechargeActivity::class.java).setup().get()
        // The order is made on the panel directly and left unpaid.
        val tradeNo = panel.addOrder(user, plan, "month_price").tradeNo
        val results = mutableListOf<Boolean>()
        // Each call builds a new sheet with its own listener, so a result reaching an earlier
        // listener would show up as an extra entry.
        fun confirmOnNewSheet() = CheckoutDialog(screen).run {
            showPayQrCode("qr", null, tradeNo, "25", "\uffe5")
            resultListener = object : CheckoutDialog.PayResultListener { override fun onResult(success: Boolean) { results += success } }
            show()
            toastAfter { findViewById<View>(R.id.btnConfirm).performClick() }
        }
        // An unpaid order gives the error toast, and the sheet's listener gets false once.
        assertEquals(screen.getString(R.string.pay_status_error), confirmOnNewSheet())
        assertEquals(listOf(false), results)
        confirmOnNewSheet()
        // The second sheet adds exactly one false; the first sheet's listener is not called again.
        assertEquals(listOf(false, false), results)
    }

    @Test
    fun buyPayInWebPageThenConfirmOnlyOncePaid() {
        val order = orderScreen()
        order.findViewById<View>(R.id.btnPurchase).performClick()
        val sheet = purchaseSheet()
        // The purchase click created exactly one order on the panel.
        val tradeNo = panel.orders.keys.single()
        // Choosing the first pay method opens a web page whose URL carries the trade number.
        sheet.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        val page = nextScreen(order)
        assertTrue(page is ParentPlusWebActivity && page.intent.getStringExtra("url")!!.contains(tradeNo))
        val confirm = sheet.findViewById<View>(R.id.btnConfirm)
        // Before the panel marks the order paid, confirming gives the error toast.
        assertEquals(order.getString(R.string.pay_status_error), toastAfter { confirm.performClick() })
        panel.markPaid(tradeNo)
        // The count is taken before confirming, so a new user-info request afterward can be
        // detected.
        val infoCalls = panel.requests.count { it == "api/v1/user/info" }
        assertEquals(order.getString(R.string.pay_status_success), toastAfter { confirm.performClick() })
        // Once payment succeeds, the order screen finishes and the user's info is fetched again.
        waitFor { order.isFinishing && panel.requests.count { it == "api/v1/user/info" } > infoCalls }
        assertEquals(3, panel.orders.getValue(tradeNo).status)
    }

    @Test
    fun anOrderThePanelCancelledIsNotReportedPaid() {
        val order = orderScreen()
        order.findViewById<View>(R.id.btnPurchase).performClick()
        val confirm = purchaseSheet().findViewById<View>(R.id.btnConfirm)
        // The order's status is set to 2 on the panel behind the app's back; confirming must still
        // report an error.
        panel.orders.values.single().status = 2
        assertEquals(order.getString(R.string.pay_status_error), toastAfter { confirm.performClick() })
    }

    @Test
    fun closingTheSheetCancelsTheUnpaidOrder() {
        val order = orderScreen()
        order.findViewById<View>(R.id.btnPurchase).performClick()
        purchaseSheet().findViewById<View>(R.id.btnClose).performClick()
        // Closing the sheet must set the unpaid order's status to 2 on the panel.
        waitFor { panel.orders.values.single().status == 2 }
    }

    @Test
    fun trafficResetFromTheDrawerOrdersTheResetAndGoesToPayment() {
        // A plan with a reset price of 900, which the reset order must charge.
        val max = panel.addPlan("Max", 5000, resetPrice = 900)
        user.planId = max.getIntValue("id")
        // The user holds Max for one more day, which the drawer needs before it offers the reset.
        user.expiredAt = System.currentTimeMillis() / 1000 + 86400
        // notice 0 leaves the reset confirmation as the latest dialog.
        panel.config["notice"] = 0
        // A fresh launch fetches the user's new plan.
        val main = nextScreen(launchApp())
        val reset = main.findViewById<View>(R.id.btnTrafficReset)
        // Waits until the session's stored "tup" names Max and the reset button has its click
        // handler.
        waitFor { UserSession.getInstance().getString("tup", "").contains("Max") && reset.hasOnClickListeners() }
        reset.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val sheet = purchaseSheet("Max x Traffic reset")
        val order = panel.orders.values.single()
        // The reset order uses the reset_price cycle and totals 900.
        assertEquals("reset_price" to 900, order.cycle to order.total)
        sheet.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        assertTrue(nextScreen(main).intent.getStringExtra("url")!!.contains(order.tradeNo))
    }

    @Test
    fun ordersListPayAndCancelAPendingOne() {
        // One order is paid and one pending, so the list shows both states.
        panel.markPaid(panel.addOrder(user, plan, "month_price").tradeNo)
        val pending = panel.addOrder(user, plan, "month_price")
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        waitFor { text(list.window.decorView).containsAll(listOf(pending.tradeNo, "Pending payment", "Paid")) }
        list.findViewById<View>(R.id.btnPurchase).performClick()
        purchaseSheet().findViewById<View>(R.id.btnClose).performClick()
        list.findViewById<View>(R.id.btnCancel).performClick()
        waitFor { text(list.window.decorView).contains("Cancelled") }
        // Cancelling from the list sets the pending order's status to 2 on the panel.
        assertEquals(2, pending.status)
    }
}
