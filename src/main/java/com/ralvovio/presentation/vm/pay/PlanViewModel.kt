/*
 * Implements the inherited loadData hook by fetching one plan for the given id and passing the
 * observable to request so the result is published.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.DataViewModel
import com.ralvovio.presentation.vm.Resource

class PlanViewModel(application: Application) : DataViewModel<Plan, Resource<Plan>>(application) {
    override fun loadData(id: String?) {
        val req = netDataStore.plan(id)
        request(req)
    }
}
