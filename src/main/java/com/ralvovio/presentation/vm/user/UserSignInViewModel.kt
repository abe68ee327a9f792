/*
 * Signs in either by hand after a captcha, or automatically with credentials stored in SignHelper.
 * signIn checks only that the email is not empty, then runs the captcha and passes its result
 * through editor.captcha into login. The kind of captcha comes from the sign-in remote config.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.demo.AppResources2
import com.ralvovio.demo.SignHelper
import com.ralvovio.demo.StringUtils
import com.ralvovio.demo.UserSession
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.Resource

class UserSignInViewModel(application: Application) : CaptchaViewModel<Response, Resource<Response>>(application){

    fun signIn(editor: UserEditor) {
        if (StringUtils.isEmpty(editor.email)) {
            showMessage(AppResources2.StringRes.error_input_email)
            return
        }
        request(doCaptcha().flatMap { netDataStore.login(editor.captcha(it)) })
    }

    /**
     * Without force, auto sign-in runs only when the stored sign has expired and is supported;
     * force skips both checks. Either way it logs in only if the session already counts as logged
     * in. It skips the captcha and marks the editor as auto.
     */
    fun autoSign(force : Boolean = false){
        if(!force){
            if(!SignHelper.getInstance().isSignExpired())
                return
            if(!SignHelper.getInstance().isSupported())
                return
        }
        if(UserSession.instance.isLoggedIn()){
            val editor = UserEditor()
            editor.auto = true
            editor.email = SignHelper.getInstance().username
            editor.password = SignHelper.getInstance().password
            editor.code = SignHelper.getInstance().code
            request(netDataStore.login(editor))
        }
    }

    override fun captcha(): Int {
        return RemoteConfig.getSignInCaptcha()
    }
}
