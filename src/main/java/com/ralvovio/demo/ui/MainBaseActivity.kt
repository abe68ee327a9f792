/*
 * Main-screen base activity that loads notices, version info and user info, and runs a two-press
 * back-to-exit. onInitView registers an observer on each of the three view models, then starts
 * their loads unless a theme change was just consumed. A successful notice opens one modal dialog,
 * a successful version load leads to an update check, and a successful user-info load calls the
 * onUserInfoChanged hook. Sign-status changes either refresh user info or clear ConnectManager's
 * lines and state. ConnectManager is attached in onInitView and detached in onDestroy.
 */
package com.ralvovio.demo.ui

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.connect.ConnectManager
import rx.functions.Action0
import rx.functions.Action1
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.ConfigStore
import com.ralvovio.demo.DebugLog
import rx.Observable
import com.ralvovio.demo.R
import rx.Subscription
import com.ralvovio.demo.TextFormatter
import com.ralvovio.demo.doOnMainCreate
import com.ralvovio.demo.utils.UpdateHelper
import com.ralvovio.demo.utils.adv.AdsHelper
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Version
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.remote.VersionViewModel
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.NoticeViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel
import com.ralvovio.presentation.vm.user.UserSignInViewModel

import java.util.concurrent.TimeUnit

/** 帮助主页处理通知获取 广告获取 版本更新的父窗口 **/
open class MainBaseActivity : ParentActivity() {

    /**
     * The notice dialog now showing; it is dismissed before a newer notice replaces it.
     */
    private var dialog: Dialog? = null
    /**
     * Created in onCreate, while the other view models are created in onInitView, so the callers
     * below check isInitialized first.
     */
    private lateinit var autoSignViewModel: UserSignInViewModel
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var noticeViewModel: NoticeViewModel
    private lateinit var versionViewModel: VersionViewModel
    /**
     * True from the first back press until the two-second timer completes; a second press in that
     * window exits.
     */
    private var exitPending = false
    /**
     * The running exit timer, if any; a new press unsubscribes it before starting a fresh one.
     */
    private var exitSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here, early, so that onResume can auto-sign.
        autoSignViewModel = ViewModelProviders.of(this).get(UserSignInViewModel::class.java)
    }

    /** 初始化 **/
    override fun onInitView(bundle: Bundle?) {
        super.onInitView(bundle)
        // Read once so the notice observer and the load block below share one value; when true, no
        // loads start and incoming notices are not shown.
        val themeChanged = ConfigStore.getInstance().consumeThemeChanged()
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel::class.java)
        noticeViewModel.observerData(this, object : Observer<Resource<Notification>> {
            override fun onChanged(resource: Resource<Notification>?) {
                if (resource is Resource.Success) {
                    resource.data?.let { notice ->
                        if (ConfigStore.getInstance().shouldShowNotice(notice.id) && !themeChanged) {
                            ConfigStore.getInstance().saveLastNotice(notice.id)
                            val view = LayoutInflater.from(context).inflate(R.layout.dialog_notification, null)
                            view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
                                dialog?.dismiss()
                            }
                            // An empty title falls back to the default notification title string.
                            view.findViewById<TextView>(R.id.textTitle).setText(
                                if (notice.title.isEmpty()) getString(R.string.notification_title_default)
                                else notice.title
                            )
                            view.findViewById<TextView>(R.id.textContent).text = TextFormatter.format(notice.content)
                            // Lets links in the formatted content respond to taps.
                            view.findViewById<TextView>(R.id.textContent).movementMethod = LinkMovementMethod.getInstance()
                            view.findViewById<TextView>(R.id.textTime).text = notice.time
                            // Dismisses any earlier dialog so that replacing the field reference
                            // leaves none on screen.
                            dialog?.dismiss()
                            dialog = MessageDialog.Builder(context, R.style.APP_Dialog_Message)
                                .setView(view)
                                .build()
                            // Taps outside do not close it; the close button wired above dismisses
                            // it.
                            dialog?.setCanceledOnTouchOutside(false)
                            dialog?.show()
                        }
                    }
                }
            }
        })
        versionViewModel = ViewModelProviders.of(this).get(VersionViewModel::class.java)
        versionViewModel.observe(this, object : Observer<Resource<out Version>> {
            override fun onChanged(result: Resource<out Version>?) {
                when (result) {
                    is Resource.Success -> {
                        // Only success leads to an update check; a failure is just logged.
                        checkUpdate()
                    }
                    is Resource.Failure -> {
                        DebugLog.debugDefault(result.throwable.message)
                    }
                }
            }
        })
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.observerData(this, object : Observer<Resource<out Response>> {
            override fun onChanged(resource: Resource<out Response>?) {
                if (resource is Resource.Success) {
                    onUserInfoChanged()
                }
            }
        })
        // Skipped after a theme change, so nothing is re-fetched in that case.
        if (!themeChanged) {
            noticeViewModel.get()
            versionViewModel.loadVersion()
            userInfoViewModel.info()
        }
        // The Handler is created on the main thread and so posts to the main looper.
        ConnectManager.attach(this, Handler())
        AdsHelper.warmUp(this)
        doOnMainCreate(this)
    }

    override fun onResume() {
        super.onResume()
        if (::autoSignViewModel.isInitialized)
            // Runs on every resume, not only the first.
            autoSignViewModel.autoSign()
    }

    override fun onDestroy() {
        super.onDestroy()
        ConnectManager.detach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ConnectManager.handleVpnPermissionResult(this, requestCode, resultCode)
    }

    private fun checkUpdate() {
        // Both conditions must hold, so UpdateHelper runs only when an update version is present.
        if (ConfigStore.getInstance().shouldUpdate() && ConfigStore.getInstance().getUpdateVersion() != null) {
            UpdateHelper.checkUpdate(context)
        }
    }

    /** 是否登陆状态 校验后得到回调 **/
    protected open fun onUserInfoChanged() {

    }

    /** 获取用户的信息 并且是否是通过后台 **/
    protected open fun requestUserInfo(isAutoSign: Boolean = true) {
        // Guards against calls made before onInitView has created the view model.
        if (::userInfoViewModel.isInitialized) {
            userInfoViewModel.info(isAutoSign)
        }
    }

    open fun onSignRequest(email: String) {
        if (::autoSignViewModel.isInitialized)
            // Passes true, unlike the onResume call, which uses the default argument.
            autoSignViewModel.autoSign(true)
    }

    /** 是否要进行登陆的跳转处理 **/
    open fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        // A User status refreshes user info. Any other status clears the lines, stops the VPN and
        // resets the current line. Only None with loginless mode off then opens SignInActivity and
        // closes this screen.
        if (status == AuthManager.SignInStatus.User) {
            this.requestUserInfo()
        } else {
            ConnectManager.clearLines()
            ConnectManager.stopVpn()
            ConnectManager.setCurrentLine(null)
            if (status == AuthManager.SignInStatus.None && !RemoteConfig.isLoginless()) {
                startActivity(Intent(this, SignInActivity::class.java))
                this.finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-down of Back is intercepted; every other key and action goes to the
            // superclass.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                return handleBackPress()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /** 处理返回操作 **/
    open fun handleBackPress(): Boolean {
        // A current fragment that consumes back takes priority, so the exit hint is neither shown
        // nor armed while it is handling the press.
        if (getCurrentFragment()?.handleBackPressed() == true) {
            return true
        }
        // 判断是否需要连续点击才会退出
        if (!exitPending) {
            // Trace: a press at 0 s arms the flag and shows the toast. A press at 1.5 s takes the
            // else branch and finishes after 500 ms. A press at 2.5 s starts a new window, because
            // the timer's completion cleared the flag at 2 s.
            exitPending = true
            exitSubscription?.unsubscribe()
            showMessageRes(R.string.toast_exit_msg)
            exitSubscription = Observable.timer(2, TimeUnit.SECONDS)
                .subscribe(object : Action1<Long> {
                    // The single tick of the timer is ignored; only completion matters.
                    override fun call(next: Long) {
                    }
                }, object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }, object : Action0 {
                    override fun call() {
                        // Completion ends the window, so the next press shows the hint again.
                        exitPending = false
                    }
                })
        } else {
            // Finishing is delayed by 500 ms rather than happening at once.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    finish()
                }
            }, 500)
        }
        // Returning true in both branches keeps the default Back handling from running.
        return true
    }

    override fun isLightStatusBarEnabled(): Boolean {
        return true
    }

    override fun isImmersionEnabled(): Boolean {
        return true
    }

    /**
     * Returns null by default, so Back goes straight to the exit logic unless a subclass supplies
     * a fragment.
     */
    protected open fun getCurrentFragment(): ParentFragment? {
        return null
    }

}
