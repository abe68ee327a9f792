/*
 * Sends the reply held in a TicketEditor to netDataStore through request, without checking its
 * fields here. The base view model receives the Response.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketReplyViewModel(application: Application) : BaseViewModel<Response, Resource<Response>>(application){

    fun reply(editor: TicketEditor){
        request(netDataStore.replyTicket(editor))
    }
}
