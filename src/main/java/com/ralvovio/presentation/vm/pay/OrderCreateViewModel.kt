/*
 * Creates an order for a billing cycle and a plan, with an optional promo code that defaults to
 * empty, and publishes the returned string.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class OrderCreateViewModel(application: Application) : BaseViewModel<String, Resource<String>>(application) {
    fun create(cycle: String?, planId: String?, promo: String? = "") {
        val req = netDataStore.order(cycle ,planId, promo)
        request(req)
    }
}
