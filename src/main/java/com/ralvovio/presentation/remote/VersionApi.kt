/*
 * A contract for fetching version info as an Rx Observable, implemented by RemoteDataSource.
 */
package com.ralvovio.presentation.remote

import rx.Observable
import com.ralvovio.presentation.bean.Version

interface VersionApi {

    fun fetchVersion(): Observable<Version>

}
