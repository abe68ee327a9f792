/*
 * Validates an email and then requests a code for it from netDataStore. An empty email, or one
 * that fails the format check, shows a message and returns without any request, so request runs
 * only for an address that passes both checks.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.demo.AppResources2
import com.ralvovio.demo.StringUtils
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class UserCodeViewModel(application: Application) : BaseViewModel<Response, Resource<Response>>(application){

    fun code(email : String) {
        if(StringUtils.isEmpty(email)){
            showMessage(AppResources2.StringRes.error_input_email)
            return
        }
        if (!StringUtils.isEmail(email)) {
            showMessage(AppResources2.StringRes.error_email_format)
            return
        }
        request(netDataStore.code(email))
    }
}
