/*
 * Cancels an order by number and publishes the Boolean result; a null orderNo is passed on without
 * a check.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class OrderCancelViewModel(application: Application) : BaseViewModel<Boolean, Resource<Boolean>>(application) {
    fun done(orderNo: String?) {
        val req = netDataStore.orderCancel(orderNo)
        request(req)
    }
}
