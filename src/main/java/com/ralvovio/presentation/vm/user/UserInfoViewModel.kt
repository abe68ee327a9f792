/*
 * Fetches the user info and, on success, posts the user_info_updated event on RxBus unless info
 * was called with post set to false.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.hwangjr.rxbus.RxBus
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class UserInfoViewModel(application: Application) : BaseViewModel<Response, Resource<Response>>(application){

    var post = true

    fun info(post : Boolean = true){
        this.post = post
        request(netDataStore.info())
    }

    /**
     * The flag is read when the result arrives, so a later info call with a different flag changes
     * what an earlier pending request does.
     */
    override fun postSuccess(t: Response) {
        super.postSuccess(t)
        if(post)
            RxBus.get().post("user_info_updated", "")
    }
}
