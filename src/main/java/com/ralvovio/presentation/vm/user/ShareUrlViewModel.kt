/*
 * Fetches the share url as a string from netDataStore through the base view model's request.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class ShareUrlViewModel(application: Application) : BaseViewModel<String, Resource<String>>(application){

    fun get(){
        request(netDataStore.shareUrl())
    }
}
