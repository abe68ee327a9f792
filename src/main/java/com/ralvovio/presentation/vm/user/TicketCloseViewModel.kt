/*
 * Closes the ticket with the given id through netDataStore. The id is passed on unchecked, null
 * included, and the result is a Response.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketCloseViewModel(application: Application) : BaseViewModel<Response, Resource<Response>>(application){

    fun close(id : String?){
        request(netDataStore.closeTicket(id))
    }
}
