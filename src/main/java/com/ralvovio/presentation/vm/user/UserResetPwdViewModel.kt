/*
 * Validates a UserEditor before asking netDataStore to reset the password. Checks run in order:
 * email present, email format, password present, code, and password length. The first failure
 * shows its message and returns, with no request.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.AppResources2
import com.ralvovio.demo.FeatureFlags
import com.ralvovio.demo.StringUtils
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class UserResetPwdViewModel(application: Application) : BaseViewModel<Response, Resource<Response>>(application){

    fun reset(editor: UserEditor) {
        if(StringUtils.isEmpty(editor.email)){
            showMessage(AppResources2.StringRes.error_input_email)
            return
        }
        if (!StringUtils.isEmail(editor.email)) {
            showMessage(AppResources2.StringRes.error_email_format)
            return
        }
        if(StringUtils.isEmpty(editor.password)){
            showMessage(AppResources2.StringRes.error_input_password)
            return
        }
        // A code is required only while the USER_REGISTE_REQUEST_CODE flag is on.
        if(FeatureFlags.USER_REGISTE_REQUEST_CODE && StringUtils.isEmpty(editor.code)){
            showMessage(AppResources2.StringRes.error_input_code)
            return
        }
        // A 5-character password is rejected and a 6-character one passes. The same 6 is filled
        // into the message format.
        if (editor.password.length < 6) {
            showMessage(AppKeeper.getInstance().getString(AppResources2.StringRes.error_input_password_length_format, 6))
            return
        }
        request(netDataStore.resetPwd(editor))
    }
}
