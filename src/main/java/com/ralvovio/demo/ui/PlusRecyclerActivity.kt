/*
 * Links a subclass's PlusDefaultRecyclerView to the activity's loading indicator. The start hook
 * shows loading and marks a Get load, the stop hook ends both, and errors mark the load failed.
 */
package com.ralvovio.demo.ui

import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView

abstract class PlusRecyclerActivity : ParentActivity() {
    override fun onStart2() {
        showLoading()
        getRecyclerView().onLoadingTypeChanged(LoadType.Get)
    }

    override fun onStop2() {
        hideLoading()
        getRecyclerView().onLoadFinished()
    }

    override fun onError(message: String?) {
        getRecyclerView().onLoadFailed()
        hideLoading()
        if (message != null) showMessage(message)
    }

    protected abstract fun getRecyclerView(): PlusDefaultRecyclerView
}
