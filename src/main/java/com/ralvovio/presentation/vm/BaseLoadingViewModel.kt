/*
 * Relays the base view model's request outcomes to an optional page-loading listener, so list
 * screens can switch between loading, error and content states.
 */
package com.ralvovio.presentation.vm

import android.app.Application
import rx.Observable

open class BaseLoadingViewModel<T, L : List<T>, R : Resource<L>>(application: Application) : BaseViewModel<L, R>(application) {
    var pageLoading: IPageLoading? = null

    override fun request(req: Observable<L>) {
        super.request(req)
        pageLoading?.onLoading()
    }

    override fun postFailure(e: Throwable) {
        super.postFailure(e)
        pageLoading?.onLoadingError()
    }

    override fun postSuccess(list: L) {
        super.postSuccess(list)
        // An empty list is still posted as Success above, but the listener is told loading failed.
        if (list.isEmpty()) {
            pageLoading?.onLoadingError()
            return
        }
        pageLoading?.onLoadingSuccess()
    }
}
