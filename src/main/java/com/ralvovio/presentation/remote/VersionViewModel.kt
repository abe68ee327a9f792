/*
 * Loads version info, saves each emitted Version to ConfigStore inside the map step, then
 * publishes it through the base class subscription.
 */
package com.ralvovio.presentation.remote

import android.app.Application
import com.ralvovio.demo.ConfigStore
import com.ralvovio.presentation.bean.Version
import com.ralvovio.presentation.vm.Resource

class VersionViewModel(application: Application) :
    RemoteViewModel<Version, Resource<Version>>(application) {
    fun loadVersion() {
        val versionRequest = remote.fetchVersion().map {
            ConfigStore.getInstance().saveVersion(it)
            it
        }
        subscribe(versionRequest)
    }

}
