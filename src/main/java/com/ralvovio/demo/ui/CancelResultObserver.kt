/*
 * Reacts to an order-cancel result: it always hides the host's loading indicator, then shows the
 * error text only on failure; the context must be a ParentActivity.
 */
package com.ralvovio.demo.ui

import android.content.Context
import androidx.lifecycle.Observer
import com.ralvovio.presentation.vm.Resource

internal class CancelResultObserver(private val context: Context) : Observer<Resource<Boolean>> {

    override fun onChanged(resource: Resource<Boolean>?) {
        (context as ParentActivity).hideLoading()
        if (resource is Resource.Failure) {
            context.showMessage(resource.throwable.message ?: "")
        }
    }
}
