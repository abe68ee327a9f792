/*
 * Checks a promo code against a plan and publishes the resulting Promo.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.demo.AppResources2
import com.ralvovio.presentation.bean.Promo
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PromoViewModel(application: Application) : BaseViewModel<Promo, Resource<Promo>>(application) {
    fun check(code: String?, planId: String?) {
        // An empty code is rejected locally as a Failure with a localized message, so no request
        // is made; planId is not checked.
        if (code.isNullOrEmpty()) {
            showMessage(AppResources2.StringRes.error_input_empty)
            return
        }
        val req = netDataStore.promo(code, planId)
        request(req)
    }
}
