/*
 * finished is fixed at construction: true only when url equals "true".
 */
package com.ralvovio.presentation.bean

class Payment(var url: String = "", var payId: String = "", var payType: PayType? = null) {
    var finished = false

    init {
        this.finished = url == "true"
    }
}
