/*
 * Drives the password reset screen. The user asks for a verification code for the entered email,
 * then submits that email with the code and a new password. Two view models come from
 * ViewModelProviders, one for sending the code and one for the reset, and each gets an observer in
 * onCreate. onClick routes the three buttons to them. A successful code request locks the send
 * button behind a 60-second countdown. A successful reset saves the entered credentials in
 * SignHelper and closes the screen, and a failure from either shows the error's message.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import rx.functions.Action1
import com.ralvovio.demo.Countdown
import com.ralvovio.demo.ResourceIds.Id
import com.ralvovio.demo.ResourceIds.Layout
import com.ralvovio.demo.ResourceIds.StringIds
import com.ralvovio.demo.SignHelper
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCodeViewModel
import com.ralvovio.presentation.vm.user.UserResetPwdViewModel

class ForgetActivity : ParentActivity(), View.OnClickListener {

    /**
     * Both view models are assigned in onCreate before any click can be delivered, so onClick may
     * use them without a check.
     */
    private lateinit var resetPwdViewModel: UserResetPwdViewModel
    private lateinit var codeViewModel: UserCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layout.activity_forget)
        val signTitle = getString(StringIds.user_sign_in_welcome, getString(StringIds.app_name))
        findViewById<TextView>(Id.text1).text = signTitle
        findViewById<ImageView>(Id.btnPasswordDisplay).setOnClickListener(this)
        findViewById<TextView>(Id.btnSendCode).setOnClickListener(this)
        findViewById<Button>(Id.btnSubmit).setOnClickListener(this)

        resetPwdViewModel = ViewModelProviders.of(this).get(UserResetPwdViewModel::class.java)
        resetPwdViewModel.setView(this)
        resetPwdViewModel.observerData(this, object : Observer<Any> {
            // The cast is unchecked: a value that is not a Resource throws ClassCastException
            // here.
            override fun onChanged(data: Any) { handleResetResult(data as Resource<Response>) }
            fun handleResetResult(resource: Resource<Response>) {
                when(resource) {
                    is Resource.Success -> {
                        showMessageRes(StringIds.success_reset_pwd)
                        // The username and new password are saved to the SignHelper singleton
                        // before finish, so they outlive this screen.
                        SignHelper.getInstance().username = findViewById<EditText>(Id.inputUsername).text.toString()
                        SignHelper.getInstance().password = findViewById<EditText>(Id.inputPassword).text.toString()
                        finish()
                    }
                    is Resource.Failure -> {
                        // A failure with no message shows nothing.
                        resource.throwable.message?.let { showMessage(it) }
                    }
                }
            }
        })

        codeViewModel = ViewModelProviders.of(this).get(UserCodeViewModel::class.java)
        codeViewModel.setView(this)
        codeViewModel.observerData(this, object : Observer<Any> {
            override fun onChanged(data: Any) { handleCodeResult(data as Resource<Response>) }
            fun handleCodeResult(resource: Resource<Response>) {
                when(resource) {
                    is Resource.Success -> {
                        // Focus moves to the code field so the user can type the code they just
                        // received.
                        findViewById<EditText>(Id.inputCode).requestFocus()
                        // Lock the send button for 60 seconds and show the remaining time on it
                        Countdown.countdown(60)
                                .doOnSubscribe({
                                    // doOnSubscribe runs as subscribe is called, so the button is
                                    // disabled before the first tick and no second request can
                                    // start during the countdown.
                                    findViewById<TextView>(Id.btnSendCode).isEnabled = false
                                })
                                .doOnCompleted({
                                    // When the countdown completes, the button is enabled again
                                    // and its original label replaces the remaining-seconds text.
                                    findViewById<TextView>(Id.btnSendCode).isEnabled = true
                                    findViewById<TextView>(Id.btnSendCode).setText(StringIds.user_verify_code_send)
                                })
                                .subscribe(object : Action1<Int> {
                                    override fun call(t: Int?) { showRemaining(t) }
                                    fun showRemaining(seconds: Int?) {
                                        // Each emitted value is shown with an "s" suffix, so an
                                        // emission of 42 shows as "42s".
                                        findViewById<TextView>(Id.btnSendCode).text = String.format("%ds", seconds)
                                    }
                                })
                    }
                    is Resource.Failure -> {
                        resource.throwable.message?.let { showMessage(it) }
                    }
                }
            }
        })
    }

    private fun sendCode() {
        hideKeyboardIfNeeded()
        // The username field's text is sent as entered, with no trimming or empty check here.
        codeViewModel.code(findViewById<EditText>(Id.inputUsername).text.toString())
    }

    override fun onClick(v: View) {
        when(v.id) {
            Id.btnSubmit -> {
                val editor = UserEditor()
                // The username field supplies the email for the reset request, the same value that
                // sendCode sends when asking for the code.
                editor.email = findViewById<EditText>(Id.inputUsername).text.toString()
                editor.code = findViewById<EditText>(Id.inputCode).text.toString()
                editor.password = findViewById<EditText>(Id.inputPassword).text.toString()
                resetPwdViewModel.reset(editor)
            }
            Id.btnPasswordDisplay -> {
                // The button's selected state records whether the password is currently shown, and
                // each tap flips it.
                v.isSelected = !v.isSelected
                findViewById<EditText>(Id.inputPassword).inputType = if (v.isSelected) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Changing inputType can move the cursor, so it is put back at the end of the
                // text.
                findViewById<EditText>(Id.inputPassword).setSelection(findViewById<EditText>(Id.inputPassword).text.length)
            }
            Id.btnSendCode -> {
                sendCode()
            }
        }
    }
}
