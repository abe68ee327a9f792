/*
 * A singleton ServiceClient that exposes the ApiService config and version calls as Rx
 * observables, with fetchVersion implementing VersionApi.
 */
package com.ralvovio.presentation.remote

import rx.Observable
import com.ralvovio.presentation.bean.Config
import com.ralvovio.presentation.bean.Version

object RemoteDataSource : ServiceClient<ApiService>(), VersionApi {

    fun fetchConfig(): Observable<Config> {
        return service.config()
    }

    override fun fetchVersion(): Observable<Version> {
        return service.version()
    }
}
