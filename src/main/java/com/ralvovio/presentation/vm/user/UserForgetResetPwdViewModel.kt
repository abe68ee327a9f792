/*
 * Checks only the email of a UserEditor, first that it is not empty and then its format, before
 * sending the editor to netDataStore.resetPwd. Each failed check shows its message and returns
 * before any request. The password and code are not checked here, unlike in UserResetPwdViewModel.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.demo.AppResources2
import com.ralvovio.demo.StringUtils
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class UserForgetResetPwdViewModel(application: Application) : BaseViewModel<Response, Resource<Response>>(application){

    fun reset(editor: UserEditor) {
        if(StringUtils.isEmpty(editor.email)){
            showMessage(AppResources2.StringRes.error_input_email)
            return
        }
        if (!StringUtils.isEmail(editor.email)) {
            showMessage(AppResources2.StringRes.error_email_format)
            return
        }
        request(netDataStore.resetPwd(editor))
    }
}
