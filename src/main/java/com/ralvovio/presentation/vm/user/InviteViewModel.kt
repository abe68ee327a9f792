/*
 * Loads invite data: get() passes netDataStore.invite() to the inherited request method, which
 * BaseViewModel defines.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application

import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class InviteViewModel(application: Application) : BaseViewModel<Invite, Resource<out Invite>>(application) {
    fun get() {
        request(netDataStore.invite())
    }
}
