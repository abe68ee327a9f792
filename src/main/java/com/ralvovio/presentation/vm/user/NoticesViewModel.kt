/*
 * Requests the notices from netDataStore and passes the call to the base view model's request,
 * which carries a list of Notification.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class NoticesViewModel(application: Application) : BaseViewModel<List<Notification>, Resource<List<Notification>>>(application){

    fun get(){
        request(netDataStore.notices())
    }
}
