/*
 * Queries payment status by id and publishes a nullable Boolean result.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.demo.AppResources2
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PayQueryViewModel(application: Application) : BaseViewModel<Boolean?, Resource<Boolean?>>(application) {
    fun get(pid: String?) {
        // A null or empty id never reaches the network; it is posted as a Failure carrying a
        // localized message.
        if (pid.isNullOrEmpty()) {
            showMessage(AppResources2.StringRes.pay_query_without_no)
            return
        }
        val req = netDataStore.payQuery(pid)
        request(req)
    }
}
