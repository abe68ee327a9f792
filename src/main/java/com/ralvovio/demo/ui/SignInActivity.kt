/*
 * onCreate wires four click targets and subscribes to UserSignInViewModel. Success opens the main
 * screen and closes this one, while a failure shows its message. onResume refills both fields from
 * SignHelper whenever it holds a username. Submit builds a UserEditor from the fields and hands it
 * to the view-model.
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
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.R
import com.ralvovio.demo.SignHelper
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserSignInViewModel

/**
 * Sign-in screen: email and password, links to sign-up and forgotten password.
 */
class SignInActivity : ParentActivity(), View.OnClickListener {

    private lateinit var signInViewModel: UserSignInViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        findViewById<TextView>(R.id.text1).text = getString(R.string.user_sign_in_welcome, getString(R.string.app_name))
        findViewById<ImageView>(R.id.btnPasswordDisplay).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSignUp).setOnClickListener(this)
        findViewById<TextView>(R.id.btnForget).setOnClickListener(this)

        signInViewModel = ViewModelProviders.of(this).get(UserSignInViewModel::class.java)
        // The captcha dialog needs this activity as the view.
        signInViewModel.setView(this)
        // Only Success and Failure are handled; other Resource states are ignored, and a failure
        // whose throwable has no message shows nothing.
        signInViewModel.observerData(this, Observer<Resource<Response>> { resource ->
            when (resource) {
                is Resource.Success -> {
                    AppNavigator.openMain(this)
                    // Finishing removes sign-in from the back stack, so Back from the main screen
                    // does not return here.
                    finish()
                }
                is Resource.Failure -> resource.throwable.message?.let { showMessage(it) }
                else -> {}
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Credentials saved by sign-up or password reset are filled in on return.
        if (SignHelper.getInstance().hasUsername()) {
            // This runs on every resume, so text typed before leaving the screen is overwritten
            // whenever a username is stored.
            findViewById<EditText>(R.id.inputUsername).setText(SignHelper.getInstance().username)
            findViewById<EditText>(R.id.inputPassword).setText(SignHelper.getInstance().password)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> signIn()
            R.id.btnSignUp -> AppNavigator.openSignUp(this)
            R.id.btnForget -> AppNavigator.openForgetPassword(this)
            R.id.btnPasswordDisplay -> {
                // The selected state doubles as the visibility flag: selected shows the password
                // as plain text, unselected masks it.
                v.isSelected = !v.isSelected
                val input = findViewById<EditText>(R.id.inputPassword)
                input.inputType = if (v.isSelected) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Keeps the cursor at the end of the text after the input type changes.
                input.setSelection(input.text.length)
            }
        }
    }

    private fun signIn() {
        hideKeyboardIfNeeded()
        val editor = UserEditor()
        editor.email = findViewById<EditText>(R.id.inputUsername).text.toString()
        editor.password = findViewById<EditText>(R.id.inputPassword).text.toString()
        // The view-model checks the email; an empty password is refused here.
        if (editor.email.isNotEmpty() && editor.password.isEmpty()) {
            showMessageRes(R.string.error_input_password)
            return
        }
        // An empty email with any password, or both fields empty, reaches the view-model without a
        // check here; only a non-empty email with an empty password stops early.
        signInViewModel.signIn(editor)
    }
}
