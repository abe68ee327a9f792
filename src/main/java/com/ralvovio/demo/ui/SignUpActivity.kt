package com.ralvovio.demo.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.Countdown
import com.ralvovio.demo.R
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCodeViewModel
import com.ralvovio.presentation.vm.user.UserSignUpViewModel

/**
 * Sign-up screen: email, the code mailed to it, password and an optional invite code.
 */
class SignUpActivity : ParentActivity() {

    private lateinit var signUpViewModel: UserSignUpViewModel
    private lateinit var codeViewModel: UserCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        findViewById<TextView>(R.id.text1).text = getString(R.string.user_sign_in_welcome, getString(R.string.app_name))
        // codeViewModel is only set at the end of onCreate. The click runs later on the main
        // thread, so the field is set by then.
        findViewById<TextView>(R.id.btnSendCode).setOnClickListener {
            hideKeyboardIfNeeded()
            codeViewModel.code(findViewById<EditText>(R.id.inputUsername).text.toString())
        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener { signUp() }

        signUpViewModel = ViewModelProviders.of(this).get(UserSignUpViewModel::class.java)
        // The captcha dialog needs this activity as the view.
        signUpViewModel.setView(this)
        signUpViewModel.observerData(this, Observer<Resource<Response>> { resource ->
            when (resource) {
                is Resource.Success -> {
                    // The repository saved the credentials; the sign-in screen fills them in.
                    showMessageRes(R.string.ui_main_sign_up_success)
                    finish()
                }
                is Resource.Failure -> resource.throwable.message?.let { showMessage(it) }
                else -> {}
            }
        })

        // This is created after signUpViewModel. Both attach to this activity and observe
        // independently.
        codeViewModel = createCodeViewModel()
    }

    private fun signUp() {
        hideKeyboardIfNeeded()
        // Fields are sent exactly as typed, without trimming.
        val editor = UserEditor()
        editor.email = findViewById<EditText>(R.id.inputUsername).text.toString()
        editor.code = findViewById<EditText>(R.id.inputCode).text.toString()
        editor.password = findViewById<EditText>(R.id.inputPassword).text.toString()
        // The repository sends the invite code from this field.
        editor.wechat = findViewById<EditText>(R.id.inputInvite).text.toString()
        signUpViewModel.signUp(editor)
    }
}

/**
 * The e-mail code view-model of the sign-up and change-password screens: once a code is sent, the
 * send button stays locked for 60 seconds and shows the time left.
 */
internal fun ParentActivity.createCodeViewModel(): UserCodeViewModel {
    // This is held per activity, so the sign-up and change-password screens each get their own
    // instance.
    val codeViewModel = ViewModelProviders.of(this).get(UserCodeViewModel::class.java)
    codeViewModel.setView(this)
    // A failure only shows the message; the button stays enabled so the user can send again.
    codeViewModel.observerData(this, Observer<Resource<Response>> { resource ->
        when (resource) {
            is Resource.Success -> {
                val button = findViewById<TextView>(R.id.btnSendCode)
                // Focus moves to the code field so the mailed code can be typed at once.
                findViewById<EditText>(R.id.inputCode).requestFocus()
                // The button is disabled on subscribe. Only completion re-enables it and restores
                // its label; an error leaves it disabled. Each emitted value becomes the label, so
                // 42 shows as "42s".
                Countdown.countdown(60)
                    .doOnSubscribe { button.isEnabled = false }
                    .doOnCompleted {
                        button.isEnabled = true
                        button.setText(R.string.user_verify_code_send)
                    }
                    .subscribe { button.text = String.format("%ds", it) }
            }
            is Resource.Failure -> resource.throwable.message?.let { showMessage(it) }
            else -> {}
        }
    })
    return codeViewModel
}
