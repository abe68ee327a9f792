/*
 * Loads the replies of the ticket with the given id from netDataStore through request. A null id
 * is passed on as it is.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketRepliesViewModel(application: Application) : BaseViewModel<List<Reply>, Resource<List<Reply>>>(application){

    fun replies(id: String?){
        request(netDataStore.replies(id))
    }
}
