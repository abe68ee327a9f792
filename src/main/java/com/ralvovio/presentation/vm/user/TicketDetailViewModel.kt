/*
 * Loads one ticket by id from netDataStore through request. The nullable id is passed through
 * without any check.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketDetailViewModel(application: Application) : BaseViewModel<Ticket, Resource<Ticket>>(application){

    fun get(id : String?){
        request(netDataStore.ticket(id))
    }
}
