/*
 * The email field is prefilled, and the send button asks UserCodeViewModel to mail a code, while
 * createCodeViewModel runs its countdown. Submit needs a non-empty password, then passes the
 * email, code and password to UserForgetResetPwdViewModel. On success the fields are copied into
 * SignHelper before the screen closes; failures show their message.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.R
import com.ralvovio.demo.SignHelper
import com.ralvovio.demo.UserSession
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCodeViewModel
import com.ralvovio.presentation.vm.user.UserForgetResetPwdViewModel

/**
 * Change password of the signed-in account: a code is mailed to its email, then the new password
 * is set with that code.
 */
class UpdatePasswordActivity : ParentActivity() {

    private lateinit var resetPwdViewModel: UserForgetResetPwdViewModel
    private lateinit var codeViewModel: UserCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_password)
        // The email is known once user info has loaded; until then the signed-in name is used.
        findViewById<EditText>(R.id.inputUsername).setText(UserSession.getInstance().getEmail().ifEmpty { SignHelper.getInstance().username })
        findViewById<TextView>(R.id.btnSendCode).setOnClickListener {
            hideKeyboardIfNeeded()
            codeViewModel.code(findViewById<EditText>(R.id.inputUsername).text.toString())
        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener { submit() }

        resetPwdViewModel = ViewModelProviders.of(this).get(UserForgetResetPwdViewModel::class.java)
        resetPwdViewModel.setView(this)
        resetPwdViewModel.observerData(this, Observer<Resource<Response>> { resource ->
            when (resource) {
                is Resource.Success -> {
                    showMessageRes(R.string.success_reset_pwd)
                    // Auto sign-in uses the saved credentials, so they follow the new password.
                    SignHelper.getInstance().username = findViewById<EditText>(R.id.inputUsername).text.toString()
                    // The fields are read when the result arrives, so edits made while the request
                    // ran are what get saved.
                    SignHelper.getInstance().password = findViewById<EditText>(R.id.inputPassword).text.toString()
                    // Closing right after saving lets a sign-in screen underneath refill its
                    // fields from SignHelper on resume.
                    finish()
                }
                is Resource.Failure -> resource.throwable.message?.let { showMessage(it) }
                else -> {}
            }
        })

        // The send-code listener only touches codeViewModel when clicked, and by then this
        // assignment has run.
        codeViewModel = createCodeViewModel()
    }

    private fun submit() {
        hideKeyboardIfNeeded()
        val editor = UserEditor()
        editor.email = findViewById<EditText>(R.id.inputUsername).text.toString()
        editor.code = findViewById<EditText>(R.id.inputCode).text.toString()
        editor.password = findViewById<EditText>(R.id.inputPassword).text.toString()
        // Only the password is checked here; an empty email or code goes to the view-model
        // unchanged.
        if (editor.password.isEmpty()) {
            showMessageRes(R.string.error_input_password)
            return
        }
        resetPwdViewModel.reset(editor)
    }
}
