/*
 * Routes a payment to a browser, an in-app web page or a QR-code checkout dialog, based on the
 * remote payment mode and the payment type's system code. It also builds the list of payment
 * options from the remote payment config. Error messages reach the user only when the context is a
 * ParentActivity.
 */
package com.ralvovio.demo.utils

import android.content.Context
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.ui.CheckoutDialog
import com.ralvovio.demo.ui.ParentActivity
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.remote.RemoteConfig

object PaymentHelper {

  fun pay(context: Context, payment: Payment?, amount: String, currency: String = "￥", callback: CheckoutDialog.PayResultListener?) {
    // Mode 5 takes precedence over every other rule and sends the payment URL straight to the
    // browser, even when payment is null.
    if (RemoteConfig.paymentMode == 5) {
      AppNavigator.openBrowser(context,
        context.getString(ResourceIds.StringIds.order_purchase),
        payment?.url)
      return
    }
    val showPayError = ParentActivityCallback(context)
    if (payment?.payType?.system == 7) {
      // An amount that cannot be parsed counts as 0. For example, "4.99" gives 4.99 < 5 and stops
      // with an error. "5" passes and falls through to the web-page branch below.
      val minAmount = amount.toFloatOrNull() ?: 0F
      if (minAmount < 5) {
        showPayError(ResourceIds.StringIds.error_pay_muggle_5)
        return
      }
    }
    if (payment?.payType?.system == 5 || payment?.payType?.system == 3 || payment?.payType?.system == 8) {
      if (payment.url.startsWith("http://") || payment.url.startsWith("https://")) {
        AppNavigator.openWebPage(context,
          context.getString(ResourceIds.StringIds.order_purchase),
          payment.url)
      } else {
        AppNavigator.openBrowser(context,
          context.getString(ResourceIds.StringIds.order_purchase),
          payment.url)
      }
      return
    }
    if (payment?.payType?.system == 2 || payment?.payType?.system == 6 || payment?.payType?.system == 7) {
      AppNavigator.openWebPage(context,
        context.getString(ResourceIds.StringIds.order_purchase),
        payment.url)
    } else {
      // A null payment or any other system code lands here. A null payment therefore shows the
      // QR-code error.
      if (payment?.url.isNullOrEmpty()) {
        showPayError(ResourceIds.StringIds.error_pay_qrcode)
      } else {
        val payDialog = CheckoutDialog(context)
        payDialog.showPayQrCode(payment?.url ?: "",
          payment?.payType,
          payment?.payId ?: "",
          amount,
          currency)
        payDialog.resultListener = callback
        payDialog.show()
      }
    }
  }

  fun getPayTypes(): List<PayType> {
    val payTypes = mutableListOf<PayType>()
    val payment = RemoteConfig.paymentConfig
    // When both config values match, they collapse into one choice. A value of 2 gives a single
    // custom type named "<alipay name>/<wechat name>" with code 2. A value of 5 gives one wolfpay
    // entry tagged alipay, 0 gives none, and any other value gives both standard types.
    if (payment.alipay == payment.wechat) {
      when (payment.alipay) {
        0 -> {
        }
        2 -> {
          val payments = mutableListOf<String>()
          payments.add(PayType.alipay().name ?: "")
          payments.add(PayType.wechat().name ?: "")
          payTypes.add(PayType.custom(payments.joinToString("/"), 2))
        }
        5 -> {
          val tv = AppKeeper.getInstance().getString(ResourceIds.StringIds.pay_type_wolfpay)
          payTypes.add(PayType.create(tv, 0, "alipay", 5))
        }
        else -> {
          payTypes.add(PayType.alipay())
          payTypes.add(PayType.wechat())
        }
      }
    } else {
      // Differing values are handled per method, alipay first and then wechat. A value of 0 omits
      // that method, 5 adds a wolfpay entry tagged with it, and any other value adds the standard
      // type. For example, alipay=1 and wechat=5 yield standard alipay followed by a wolfpay entry
      // tagged wechat.
      when (payment.alipay) {
        0 -> {
        }
        5 -> {
          val tv = AppKeeper.getInstance().getString(ResourceIds.StringIds.pay_type_wolfpay)
          payTypes.add(PayType.create(tv, 0, "alipay", 5))
        }
        else -> payTypes.add(PayType.alipay())
      }
      when (payment.wechat) {
        0 -> {
        }
        5 -> {
          val tv = AppKeeper.getInstance().getString(ResourceIds.StringIds.pay_type_wolfpay)
          payTypes.add(PayType.create(tv, 0, "wechat", 5))
        }
        else -> payTypes.add(PayType.wechat())
      }
    }
    return payTypes
  }

  /**
   * Used as showPayError. It does nothing for contexts that aren't a ParentActivity.
   */
  class ParentActivityCallback(private val context: Context) : (Int) -> Unit {
    override fun invoke(messageRes: Int) {
      if (context is ParentActivity) {
        context.showMessageRes(messageRes)
      }
    }
  }
}
