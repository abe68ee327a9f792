/*
 * Sends the fields gathered in a PayRequestEditor to the repository and publishes the returned
 * Payment through the inherited request and LiveData flow.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PayRequestViewModel(application: Application) : BaseViewModel<Payment, Resource<Payment>>(application) {
    fun get(editor: PayRequestEditor) {
        val req = netDataStore.payRequest(editor)
        request(req)
    }
}
