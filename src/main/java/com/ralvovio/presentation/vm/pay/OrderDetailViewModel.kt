/*
 * Loads one order's details by its number through the repository and publishes them through the
 * base class's LiveData.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class OrderDetailViewModel(application: Application) : BaseViewModel<Order, Resource<Order>>(application) {
    fun detail(orderNo: String?) {
        val req = netDataStore.order(orderNo)
        request(req)
    }
}
