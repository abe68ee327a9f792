/*
 * Loads the ticket list from netDataStore and hands the call to the base view model's request,
 * which carries a list of Ticket.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketListViewModel(application: Application) : BaseViewModel<List<Ticket>, Resource<List<Ticket>>>(application){

    fun list(){
        request(netDataStore.tickets())
    }
}
