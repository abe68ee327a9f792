/*
 * Validates a sign-up UserEditor, then runs the captcha step and registers the editor through
 * netDataStore. The kind of captcha comes from the sign-up remote config. Checks run in order:
 * email present, password present, code when the flag is on, email format, email length, and
 * password length. Each failure shows its message and returns before any request.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.AppResources2
import com.ralvovio.demo.FeatureFlags
import com.ralvovio.demo.StringUtils
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.Resource

class UserSignUpViewModel(application: Application) : CaptchaViewModel<Response, Resource<Response>>(application){

    fun signUp(editor: UserEditor) {
        if(StringUtils.isEmpty(editor.email)){
            showMessage(AppResources2.StringRes.error_input_email)
            return
        }
        if(StringUtils.isEmpty(editor.password)){
            showMessage(AppResources2.StringRes.error_input_password)
            return
        }
        if (FeatureFlags.USER_REGISTE_REQUEST_CODE && StringUtils.isEmpty(editor.code)) {
            showMessage(AppResources2.StringRes.error_input_code)
            return
        }
        if (!StringUtils.isEmail(editor.email)) {
            showMessage(AppResources2.StringRes.error_email_format)
            return
        }
        // An email of 5 characters is rejected here even after it has passed the format check.
        if (editor.email.length < 6) {
            showMessage(AppResources2.StringRes.error_input_username_length)
            return
        }
        if (editor.password.length < 6) {
            showMessage(AppKeeper.getInstance().getString(AppResources2.StringRes.error_input_password_length_format, 6))
            return
        }
        // The captcha result is not passed to register; register runs only once the captcha step
        // emits.
        request(doCaptcha().flatMap { netDataStore.register(editor) })
    }

    override fun captcha(): Int {
        return RemoteConfig.getSignUpCaptcha()
    }
}
