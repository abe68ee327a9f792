/*
 * Fetches the list of plans and publishes it through the base class; no page-loading listener is
 * notified, unlike in BaseLoadingViewModel.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PlanListViewModel(application: Application) : BaseViewModel<List<Plan>, Resource<List<Plan>>>(application) {

    fun list() {
        val req = netDataStore.plans()
        request(req)
    }
}
