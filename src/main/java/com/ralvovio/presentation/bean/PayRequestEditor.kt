/*
 * Mutable payment request fields, each with a default; payType starts null.
 */
package com.ralvovio.presentation.bean

class PayRequestEditor {
    var orderNo: String? = ""
    var planId: String? = ""
    var payType: PayType? = null
    var payment = ""
    var price = ""
    var disableOther = true
    var traffic = false
    var promo: String? = ""
    var autoReset = false
}
