/*
 * Fetches the order list through the repository and lets the base class publish it as a Resource
 * into its LiveData.
 */
package com.ralvovio.presentation.vm.order

import android.app.Application
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class OrderListViewModel(application: Application) : BaseViewModel<List<Order>, Resource<List<Order>>>(application) {

    fun list() {
        val req = netDataStore.orders()
        request(req)
    }
}
