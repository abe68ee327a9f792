/*
 * Fetches the available payment types as a list and publishes it through the base class's request
 * and LiveData handling.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PayTypeViewModel(application: Application) : BaseViewModel<List<PayType>, Resource<List<PayType>>>(application) {
    fun get() {
        val req = netDataStore.payType()
        request(req)
    }
}
