/*
 * A base view model that runs an Rx request and publishes each result to LiveData wrapped as a
 * Resource. A subclass builds an Observable and passes it to subscribe, and the subscriber created
 * there sends each item through postSuccess and an error through postFailure. The optional
 * callback hears of start, completion and the error message. Observers register through observe
 * together with a lifecycle owner.
 */
package com.ralvovio.presentation.remote

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import com.ralvovio.demo.ServiceCallback
import rx.Subscriber
import com.ralvovio.presentation.vm.Resource

open class RemoteViewModel<T, R : Resource<T>> internal constructor(application: Application) :
    AndroidViewModel(application) {
    var callback: ServiceCallback? = null
    private val liveData = MutableLiveData<R>()

    fun observe(owner: LifecycleOwner, observer: Observer<in R>) {
        liveData.observe(owner, observer)
    }

    // --- #subscribe ---//
    protected open fun subscribe(req: Observable<T>) {
        val subscriber = createSubscriber()
        // Work is subscribed on the io scheduler and delivered on the main thread, which the
        // setValue calls in postSuccess and postFailure require.
        req.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(subscriber)
    }

    /**
     * remote always resolves to the RemoteDataSource singleton.
     */
    protected val remote: VersionApi
        get() = RemoteDataSource

    private fun createSubscriber(): Subscriber<T> {
        return object : Subscriber<T>() {
            override fun onStart() {
                super.onStart()
                if (callback != null) {
                    callback!!.onStart2()
                }
            }

            override fun onCompleted() {
                if (callback != null) {
                    callback!!.onStop2()
                }
            }

            override fun onError(e: Throwable) {
                postFailure(e)
                if (callback != null) {
                    callback!!.onError(e.message)
                }
            }

            override fun onNext(t: T) {
                postSuccess(t)
            }
        }
    }

    // ---#postFailure ---//
    protected open fun postFailure(e: Throwable) {
        // Unchecked cast, so R must be a type that a Resource.Failure or Resource.Success value
        // actually fits.
        liveData.setValue(Resource.Failure<T>(e)  as R?)
    }

    // --- #postSuccess ---//
    protected open fun postSuccess(t: T) {
        liveData.setValue(Resource.Success(t)  as R?)
    }
}
