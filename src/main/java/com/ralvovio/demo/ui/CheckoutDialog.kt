/*
 * Shows a payment QR code in a bottom sheet and asks a view model, scoped to the host activity,
 * whether the payment went through. The constructor needs a ParentActivity context and inflates
 * the layout. showPayQrCode fills in the views, wires the buttons and subscribes to query results.
 * The confirm button starts a query for the given pid. Each result hides the loading indicator,
 * shows a message, passes the outcome to resultListener and dismisses the sheet, and dismissal
 * then tears down the view model.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.common.widget.dialog.BottomSheetDialog
import com.ralvovio.demo.ResourceIds.Dimen
import com.ralvovio.demo.ResourceIds.Id
import com.ralvovio.demo.ResourceIds.Layout
import com.ralvovio.demo.ResourceIds.StringIds
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.PayQueryViewModel
import com.v2ray.ang.util.Utils

class CheckoutDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Set by the caller. It hears false from the close button or a failed query, and the paid flag
     * from a successful query.
     */
    var resultListener: PayResultListener? = null
    private var queryViewModel: PayQueryViewModel? = null
    /**
     * The cast throws ClassCastException during construction unless the context is a
     * ParentActivity, which provides the loading and message helpers used below.
     */
    val activity: ParentActivity = context as ParentActivity

    init {
        setContentView(LayoutInflater.from(activity).inflate(Layout.dialog_pay_qrcode, null))
        setCanceledOnTouchOutside(false)
        // The query view model outlives the sheet: its observer and last result go with the sheet.
        setOnDismissListener { queryViewModel?.destroy() }
    }

    fun showPayQrCode(qrCode: String, type: PayType?, pid: String, amount: String, currency: String) {
        // The dimension resource is resolved to whole pixels for the current screen density, so
        // the code is drawn at display size instead of being scaled afterwards.
        val width = activity.resources.getDimensionPixelSize(Dimen.size_250)
        val bitmap = Utils.createQRCode(qrCode, width)
        findViewById<ImageView>(Id.imageCode).setImageBitmap(bitmap)
        val btnAlipay = findViewById<Button>(Id.btnAlipay)
        // The app-launch button appears only for the alipay pay type, so a null type hides it.
        btnAlipay.visibility = if (type != null && type.type == PayType.PAY_TYPE_ALIPAY) View.VISIBLE else View.GONE
        val moneyView = findViewById<TextView>(Id.textMoney)
        // The currency is prepended with no separator: "¥" and "12.00" display as "¥12.00".
        moneyView.text = currency + amount
        findViewById<Button>(Id.btnAlipay).setOnClickListener {
            try {
                // The QR payload is URI-encoded so characters such as & or = in it cannot break
                // the query string of the deep link.
                val uri = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(qrCode))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If no installed app handles the scheme, startActivity throws, and the catch
                // shows an error message instead.
                activity.startActivity(intent)
            } catch (e: Exception) {
                activity.showMessageRes(StringIds.pay_error_open_alipay)
            }
        }

        findViewById<ImageView>(Id.btnClose).setOnClickListener {
            dismiss()
            // Closing counts as unpaid. dismiss runs first, so the view model is already destroyed
            // when the listener is called.
            resultListener?.onResult(false)
        }

        findViewById<Button>(Id.btnConfirm).setOnClickListener {
            // The loading indicator stays up until the observer receives the next value for this
            // query.
            activity.showLoading()
            queryViewModel?.get(pid)
        }
        // ViewModelProviders.of(activity) returns the same instance for the whole life of the
        // activity, so every sheet shown there shares one query view model.
        queryViewModel = ViewModelProviders.of(activity).get(PayQueryViewModel::class.java)
        // Every call to showPayQrCode registers another observer on the same activity-scoped view
        // model, so the results are delivered to each of them until the sheet is dismissed. The
        // null that clearing the result delivers only hides the loading indicator.
        queryViewModel?.observerData(activity, object : Observer<Any?> {
            // The cast is unchecked: a value that is not a Resource throws ClassCastException
            // here.
            override fun onChanged(data: Any?) { handleResult(data as Resource<Boolean>?) }
            fun handleResult(resource: Resource<Boolean>?) {
                activity.hideLoading()
                when(resource) {
                    is Resource.Success -> {
                        // Null data counts as unpaid, just as false does.
                        val status = resource.data == true
                        activity.showMessageRes(if (status) StringIds.pay_status_success else StringIds.pay_status_error)
                        // A successful query that reports unpaid still dismisses the dialog, and
                        // the listener hears it as unpaid.
                        resultListener?.onResult(status)
                    }
                    is Resource.Failure -> {
                        // The exception's message is shown, or an empty message when it has none.
                        activity.showMessage(resource.throwable.message ?: "")
                        resultListener?.onResult(false)
                    }
                }
                dismiss()
            }
        })
    }

    interface PayResultListener {
        fun onResult(success: Boolean)
    }
}
