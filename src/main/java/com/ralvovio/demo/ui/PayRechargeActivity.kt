/*
 * Lets the user top up a balance: it shows the balance text, lists payment types, and turns a
 * tapped type into a pay request. A successful request hands the Payment and the typed amount to
 * PaymentHelper.pay. When checkout reports back, user info is reloaded, and its success re-reads
 * the balance from UserSession. Loading is shown on tap and hidden when the request observer
 * fires.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvovio.demo.R
import com.ralvovio.demo.SpacingItemDecoration
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.utils.PaymentHelper
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.PayRequestViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel
import kotlinx.android.synthetic.main.activity_recharge.*

class PayRechargeActivity : ParentActivity() {
    private var payRequestViewModel: PayRequestViewModel? = null
    private var userInfoViewModel: UserInfoViewModel? = null

    private var payTypeAdapter: PayTypeAdapter? = null

    // Set from a successful pay request; it is empty when the response has no data or no payId.
    private var payId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        refreshBalance()
        payTypeAdapter = PayTypeAdapter(self())
        recyclerPayType.layoutManager = LinearLayoutManager(self())
        recyclerPayType.adapter = payTypeAdapter
        recyclerPayType.addItemDecoration(SpacingItemDecoration(self().resources.getDimensionPixelSize(R.dimen.sizeMarginSmall2)))
        payTypeAdapter?.addAll(PaymentHelper.getPayTypes(), false)

        payTypeAdapter?.listener = object : PayTypeAdapter.OnItemClickListener {
            override fun onItemClick(payType: PayType) {
                pay(payType)
            }
        }
        payRequestViewModel = ViewModelProviders.of(this).get(PayRequestViewModel::class.java)
        payRequestViewModel?.observerData(this, object : Observer<Any> {
            override fun onChanged(resource: Any) {
                // The observer is typed Any, so the value is cast unchecked. Only Success and
                // Failure are acted on; any other resource just hides loading.
                val resource = resource as Resource<Payment?>
                hideLoading()
                if (resource is Resource.Success) {
                    payId = resource.data?.payId ?: ""

                    // The callback runs whether paid is true or false, so user info is refreshed
                    // after every checkout result.
                    PaymentHelper.pay(
                        self(), resource.data,
                        inputMoney.text.toString(),
                        callback = object : CheckoutDialog.PayResultListener {
                            override fun onResult(paid: Boolean) {
                                refreshUserInfo()
                            }
                        })
                } else if (resource is Resource.Failure) {
                    showMessage(resource.throwable.message ?: "Error")
                }
            }
        })
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel?.observerData(this, object : Observer<Any>  {
            override fun onChanged(resource: Any) {
                val resource = resource as Resource<out Response>
                // Only a successful user info load updates the balance text; failures are ignored
                // here.
                if (resource is Resource.Success) {
                    refreshBalance()
                }
            }
        })
    }

    private fun pay(type: PayType?) {
        showLoading()
        hideKeyboardIfNeeded()
        val editor = PayRequestEditor()
        // Plan, promo and auto reset are fixed for a plain recharge. Only payment, price and type
        // change per tap, and a null type gives an empty payment value.
        editor.planId = "0"
        editor.promo = ""
        editor.autoReset = false
        editor.payment = type?.value ?: ""
        editor.price = inputMoney.text.toString()
        editor.payType = type
        payRequestViewModel?.get(editor)
    }

    // The result comes back through the observer set in onInitView, not through this return value.
    private fun refreshUserInfo() = userInfoViewModel?.info(false)

    private fun refreshBalance() {
        textBalance.text = UserSession.getInstance().moneyText
    }
}
