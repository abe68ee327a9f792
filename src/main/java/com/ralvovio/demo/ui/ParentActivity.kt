/*
 * Base activity for the app's screens: it wraps the context with LocaleWrapper, sets the window
 * background, and runs a subclass hook, onInitView, on the next UI loop pass. It also applies the
 * status bar options the subclass opts into. The loading dialog and login checker are created
 * lazily and reused. The ServiceCallback hooks drive that shared loading dialog. Subclasses set
 * their layout after super.onCreate and build their views in onInitView.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.ralvovio.common.widget.BaseActivity
import rx.functions.Action1
import com.ralvovio.demo.AndroidUtils
import com.ralvovio.demo.DebugLog
import com.ralvovio.demo.LoadingDialogHelper
import com.ralvovio.demo.LocaleWrapper
import com.ralvovio.demo.R
import com.ralvovio.demo.ServiceCallback
import com.ralvovio.demo.utils.LoginChecker
import com.ralvovio.presentation.bean.User

/**
 * 父Activity，提供通用功能
 */
open class ParentActivity : BaseActivity(), ServiceCallback {

    private var loadingHelper: LoadingDialogHelper? = null
    private var loginChecker: LoginChecker? = null

    companion object {
        /**
         * Kept in the companion, so every instance shares one cached color; 0 means it has not
         * been loaded yet.
         */
        private var statusBarLightColor: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        decorView.setBackgroundResource(R.color.colorWindowBackground)
        // Posting defers onInitView until the subclass's onCreate has finished, including its
        // setContentView.
        decorView.post {
            // isDestroyed is only available from API 17, so older versions check isFinishing
            // alone; a screen that is closing never gets onInitView.
            if (AndroidUtils.getSdkVersion() >= 17) {
                if (isDestroyed || isFinishing) {
                    // needs nothing to do
                } else {
                    onInitView(savedInstanceState)
                }
            } else {
                if (isFinishing) {
                    // needs nothing to do
                } else {
                    onInitView(savedInstanceState)
                }
            }
        }
        initImmersionBar()
        applyStatusBarTheme()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase))
    }

    protected open fun initImmersionBar() {
        // Both are subclass hooks; immersion is off by default and needs Lollipop or later.
        if (isImmersionEnabled() && isImmersionSupported()) {
            ImmersionBar.with(this).init()
        }
    }

    protected open fun isImmersionEnabled(): Boolean {
        return false
    }

    protected open fun applyStatusBarTheme() {
        if (isLightStatusBarEnabled()) {
            if (isStatusBarLightSupported()) {
                DebugLog.printf("启用StatusBar Light主题")
                val decorView = window.decorView
                // OR adds the light flag and keeps any system UI flags already set.
                decorView.systemUiVisibility = decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                // Where light icons are unsupported, a fixed status bar color is used instead;
                // setStatusBarColor ignores it below Lollipop.
                setStatusBarColor(getStatusBarLightColor())
            }
        }
    }

    protected open fun isImmersionSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    protected open fun isLightStatusBarEnabled(): Boolean {
        return false
    }

    protected open fun isStatusBarLightSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    protected open fun getStatusBarLightColor(): Int {
        if (statusBarLightColor == 0) {
            // Loaded once per process, then reused by every activity.
            statusBarLightColor = resources.getColor(R.color.colorStatusBarLight)
        }
        return statusBarLightColor
    }

    protected open fun setStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
    }

    open fun onInitView(savedInstanceState: Bundle?) {}

    val context: Context
        get() = this

    open fun findViewCached(id: Int): View? = findViewById(id)

    fun startActivityNoAnim(intent: Intent) {
        super.startActivity(intent)
        // The same animation is used for entering and exiting, replacing the default transition.
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_no_slide)
    }

    protected fun showToast(msg: String) {
        getLoadingHelper().showToast(msg)
    }

    protected fun showToastRes(resId: Int) {
        getLoadingHelper().showToastRes(resId)
    }

    fun showLoading() {
        getLoadingHelper().show()
    }

    fun hideLoading() {
        getLoadingHelper().dismiss()
    }

    private fun getLoadingHelper(): LoadingDialogHelper {
        // The helper is created on first use and stored, so show and dismiss always act on the
        // same dialog.
        return loadingHelper ?: LoadingDialogHelper(this).apply {
            loadingHelper = this
        }
    }

    fun showMessage(message: String) {
        showToast(message)
    }

    fun showMessageRes(resId: Int) {
        showToastRes(resId)
    }

    /**
     * onStart2 and onStop2 map a service call's start and end onto the shared loading dialog.
     */
    override fun onStart2() {
        showLoading()
    }

    override fun onStop2() {
        hideLoading()
    }

    override fun onError(msg: String?) {
        // Errors first hide the dialog; a null message shows no toast.
        hideLoading()
        msg?.let { showMessage(it) }
    }

    /**
     * 检查登录状态
     */
    fun checkLogin(action: Action1<User>) {
        getLoginChecker().checkLogin(action)
    }

    protected fun getLoginChecker(): LoginChecker {
        // Created lazily on first use, like the loading helper, and reused afterwards.
        return loginChecker ?: LoginChecker(self()).apply {
            loginChecker = this
        }
    }
}
