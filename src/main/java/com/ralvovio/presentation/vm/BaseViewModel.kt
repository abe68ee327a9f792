/*
 * Runs a request observable on the IO scheduler, delivers its results on the main thread and
 * publishes each outcome into a LiveData of Resource values. Subclasses pass an observable to
 * request, and the subscriber built for it turns onNext into postSuccess and onError into
 * postFailure, session handling or a retry. It also reports start, stop and error to the optional
 * ServiceCallback. A screen calls observerData to receive posts and destroy to detach. The last
 * request is kept so that a network retry can replay it.
 */
package com.ralvovio.presentation.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.hwangjr.rxbus.RxBus
import rx.functions.Action0
import com.ralvovio.demo.ApiService
import com.ralvovio.demo.AppKeeper
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import com.ralvovio.demo.ServiceCallback
import rx.Subscriber
import com.ralvovio.demo.UserRepository
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.SignHelper
import com.ralvovio.presentation.exception.HttpAuthException
import com.ralvovio.presentation.exception.HttpAuthExpireException
import com.ralvovio.presentation.exception.HttpResponseException
import com.ralvovio.presentation.remote.RemoteConfig
import java.net.ConnectException
import java.net.SocketTimeoutException

abstract class BaseViewModel<T, R : Resource<T>>(application: Application) : AndroidViewModel(application) {
    /**
     * The getter returns the UserRepository object on every access, and subclasses call their
     * endpoints through it.
     */
    protected val netDataStore: ApiService
        get() = UserRepository
    protected val data = MutableLiveData<R>()
    var view: ServiceCallback? = null

    @JvmName("attachView")
    fun setView(view: ServiceCallback?) {
        this.view = view
    }
    /**
     * Each request call overwrites this, so the retry path replays whichever observable was set
     * last.
     */
    private var req: Observable<T>? = null

    /**
     * Open so subclasses can react when a request starts; because retry calls this method again,
     * overrides also run on each replay.
     */
    protected open fun request(req: Observable<T>) {
        this.req = req
        req
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscribe())
    }

    /**
     * Only the latest owner is remembered, so destroy removes observers for that owner alone.
     */
    private var owner: LifecycleOwner? = null

    fun observerData(owner: LifecycleOwner, observer: Observer<in R>) {
        data.observe(owner, observer)
        this.owner = owner
    }


    fun destroy() {
        owner?.let {
            // The value is cleared before observers are removed; if observerData was never called,
            // destroy does nothing.
            data.value = null
            data.removeObservers(it)
        }
    }

    /**
     * A new subscriber is built each time request runs, including on a retry.
     */
    private fun subscribe(): Subscriber<T> {
        return object : Subscriber<T>() {
            override fun onStart() {
                super.onStart()
                view?.onStart2()
            }

            override fun onCompleted() {
                view?.onStop2()
            }

            override fun onError(e: Throwable) {
                when (e) {
                    // Network failures may be retried with the last request
                    is SocketTimeoutException, is ConnectException -> {
                        // If retry declines or throws, the failure is posted like any other.
                        try {
                            if (RemoteConfig.retry(object : Action0 {
                                        override fun call() {
                                            req?.let { request(it) }
                                        }
                                    })) {
                                // A true result also skips the onError call at the end, so the
                                // view is not told about this failure.
                                return
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        postFailure(e)
                    }
                    is HttpAuthException -> {
                        // No failure is posted here, so observers of data receive nothing and only
                        // the view's onError below reports it.
                        UserSession.instance.logoutOnError()
                    }
                    is HttpAuthExpireException -> {
                        // Expired session: ask for a new sign-in when a user is stored
                        val sign = SignHelper.getInstance()
                        // Both checks must pass: with a stored username and a captcha value of 1,
                        // cookies are cleared and a sign_in_request event is posted on RxBus
                        // instead of a failure.
                        if (sign.hasUsername() && RemoteConfig.getSignInCaptcha() == 1)
                            UserSession.instance.clearCookies().run {
                                RxBus.get().post("sign_in_request", "")
                            }
                        else {
                            postFailure(e)
                        }
                    }
                    else -> {
                        postFailure(e)
                    }
                }

                // Reached by every branch except a successful retry, including the auth cases that
                // post no failure.
                view?.onError(e.message)
            }


            override fun onNext(t: T) {
                postSuccess(t)
            }
        }
    }


    /**
     * LiveData.setValue must run on the main thread, and observeOn in request ensures that for
     * subscriber callbacks.
     */
    protected open fun postSuccess(t: T) {
        data.value = Resource.Success(t) as R
    }

    protected open fun postFailure(e: Throwable) {
        data.value = Resource.Failure<T>(e) as R
    }

    protected fun showMessage(resId: Int) {
        showMessage(AppKeeper.getInstance().getString(resId))
    }

    protected fun showMessage(msg: String) {
        // Posts a local message as a Failure with code -1, so observers see it through the same
        // Failure path as request errors.
        data.value = Resource.Failure<T>(HttpResponseException(-1, msg)) as R
    }
}
