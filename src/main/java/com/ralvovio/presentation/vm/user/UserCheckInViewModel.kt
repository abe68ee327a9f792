/*
 * Runs the captcha step first and checks in only after it emits, passing the captcha result to
 * netDataStore.checkIn. Which captcha applies comes from the remote config's check-in setting.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Result
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.Resource

class UserCheckInViewModel(application: Application) : CaptchaViewModel<Result, Resource<Result>>(application){

    override fun captcha(): Int {
        return RemoteConfig.getCheckInCaptcha()
    }

    fun checkin(){
        request(doCaptcha().flatMap {
            netDataStore.checkIn(it)
        })
    }
}
