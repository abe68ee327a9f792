/*
 * Shows a verification challenge in a dialog when a subclass asks for one, and hands the resulting
 * token back as an Observable. doCaptcha picks a path from captcha(). With no challenge it emits
 * an empty string at once. The two web paths build a WebView on the UI thread, place it in a
 * MessageDialog, and wait for page JavaScript to call the bridge object registered as Android.
 * That call dismisses the dialog, emits the token and completes the stream, and dismissing the
 * dialog destroys the WebView.
 */
package com.ralvovio.presentation.vm.user

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ralvovio.common.widget.dialog.MessageDialog
import rx.functions.Action1
import com.ralvovio.demo.AppResources2
import com.ralvovio.demo.DebugLog
import rx.Observable
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Subclasses choose the challenge kind through captcha(). T and R are passed unchanged to
 * BaseViewModel.
 */
abstract class CaptchaViewModel<T : Any?, R : Resource<out T>>(application: Application) : BaseViewModel<T, R>(application) {

    /**
     * These are the codes captcha() must return. Any other value makes doCaptcha return a
     * NullPointerException error.
     */
    companion object {
        val None = 1
        val ReCaptcha = 2
        val Geetest = 3
    }

    /**
     * 1=NONE/2=re-captcha/3=geetest
     */
    abstract fun captcha(): Int

    /**
     * On the web paths the toast appears as soon as doCaptcha is called, but the dialog is built
     * only when the Observable is subscribed. Each subscription builds its own WebView and dialog.
     */
    fun doCaptcha(): Observable<String> {
        when (captcha()) {
            // Emits an empty token and completes without showing any dialog.
            None -> return Observable.just("")
            ReCaptcha -> {
                val activity = activity()
                return if (activity != null) {
                    showLoading()
                    Observable.create { subscriber ->
                        doAsync {
                            uiThread {
                                val webView =
                                    CaptchaWebView(activity)
                                val dialog =
                                    MessageDialog.Builder(activity)
                                        .setView(webView)
                                        .create()
                                // This covers both the token path and the user closing the dialog.
                                // In the second case the subscriber never gets onNext or
                                // onCompleted.
                                dialog.setOnDismissListener {
                                    webView.destroy()
                                }
                                // Runs on the WebView's JavaScript bridge thread, not the UI
                                // thread. Downstream therefore receives the token on that thread
                                // unless it switches schedulers.
                                webView.action = object : Action1<String> {
                                    override fun call(t: String?) {
                                        dialog.dismiss()
                                        subscriber.onNext(t)
                                        subscriber.onCompleted()
                                    }
                                }
                                dialog.show()
                            }
                        }
                    }
                } else {
                    // Without an activity there is nothing to host the dialog, so the stream fails
                    // at once.
                    Observable.error(NullPointerException())
                }
            }
            // Same flow as ReCaptcha, but it uses GeetestWebView, whose page calls a differently
            // named bridge method.
            Geetest -> {
                val activity = activity()
                return if (activity != null) {
                    showLoading()
                    Observable.create { subscriber ->
                        doAsync {
                            uiThread {
                                val webView =
                                    GeetestWebView(activity)
                                val dialog =
                                    MessageDialog.Builder(activity)
                                        .setView(webView)
                                        .create()
                                dialog.setOnDismissListener {
                                    webView.destroy()
                                }
                                webView.action = object : Action1<String> {
                                    override fun call(t: String?) {
                                        dialog.dismiss()
                                        subscriber.onNext(t)
                                        subscriber.onCompleted()
                                    }
                                }
                                dialog.show()
                            }
                        }
                    }
                } else {
                    Observable.error(NullPointerException())
                }
            }
        }
        // Reached only when captcha() returns a value other than the three codes.
        return Observable.error(NullPointerException())
    }

    /**
     * Returns the inherited view only when it is an AppCompatActivity, otherwise null.
     */
    private fun activity(): AppCompatActivity? {
        return if (view is AppCompatActivity) {
            view as AppCompatActivity
        } else {
            null
        }
    }

    /**
     * The default argument is evaluated at call time. Both callers have just checked that
     * activity() is not null.
     */
    private fun showLoading(activity: Activity = activity()!!) {
        Toast.makeText(activity, AppResources2.StringRes.captcha_loading, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Shared setup for both challenge pages. JavaScript, automatic window opening and DOM storage
     * are on. Zoom, app cache and file access are off, and LOAD_NO_CACHE sends every load to the
     * network.
     */
    open class BaseWebView(context: Context)
        : WebView(context) {
        init {
            settings.apply {
                setSupportZoom(false)
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                setAppCacheEnabled(false)
                allowFileAccess = false
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            isHorizontalScrollBarEnabled = false
        }

        /**
         * Enables cookies, including third-party cookies for this WebView, then asks for session
         * and persistent cookies to be cleared asynchronously. The callbacks only log whether
         * anything was removed.
         */
        fun resetCookie() {
            val instance = CookieManager.getInstance()
            CookieManager.setAcceptFileSchemeCookies(true)
            instance.setAcceptCookie(true)
            instance.setAcceptThirdPartyCookies(this, true)
            instance.removeSessionCookies {
                DebugLog.debugDefault("clear sc ---> $it")
            }
            instance.removeAllCookies {
                DebugLog.debugDefault("clear ac ---> $it")
            }
        }

    }

    class CaptchaWebView(context: Context)
        : BaseWebView(context) {
        var action: Action1<String>? = null

        init {
            // The interface is added before loadUrl so the first page load can see it. The page
            // passes its token to reCaptchaCallback.
            addJavascriptInterface(JsCaptchaCallback(), "Android")
            loadUrl(RemoteConfig.getRecaptchaUrl())
        }

        inner class JsCaptchaCallback {
            @JavascriptInterface
            fun reCaptchaCallback(token: String) {
                action?.call(token)
            }

        }
    }

    class GeetestWebView(context: Context)
        : BaseWebView(context) {
        var action: Action1<String>? = null
        /**
         * Last measured height seen while progress was below 100. onPageFinished compares against
         * it to decide whether to reload.
         */
        var progressHeight: Int? = 0

        init {
            addJavascriptInterface(JsCaptchaCallback(), "Android")
            resetCookie()
            loadUrl(RemoteConfig.getGeetestUrl())

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    DebugLog.debugDefault("__onPageStarted ${view?.measuredHeight}")
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    DebugLog.debugDefault("__onPageFinished ${view?.measuredHeight}")
                    // When target() is 2, the height is set to 1.2 times the width, so a width of
                    // 500 gives 600, and no reload check runs.
                    if (RemoteConfig.target() == 2) {
                        view?.apply {
                            layoutParams.height = (measuredWidth * 1.2).toInt()
                            requestLayout()
                        }
                    } else {
                        // Reloads when the page did not grow past its in-progress height and is
                        // shorter than two thirds of its width. Example: width 600, height 300
                        // during loading and 300 at the end gives 300 <= 300 and 300 < 400, so it
                        // reloads. A final height of 450 is instead stored in confirmHeight.
                        if (((view?.measuredHeight ?: 0) <= (progressHeight ?: 0)
                            )
                            && (view?.measuredHeight ?: 0) < ((view?.measuredWidth
                                ?: 0) / 1.5)
                        ) {
                            DebugLog.debugDefault("__onPageFinished reload")
                            // Posting runs the reload after this callback returns.
                            view?.post {
                                reload()
                            }
                        } else {
                            confirmHeight = view?.measuredHeight ?: 0
                        }
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    DebugLog.debugDefault("__onReceivedError $error")
                }
            }

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Heights are sampled only during loading, so the finished height is never
                    // stored here. A null view stores null, which onPageFinished treats as 0.
                    if (newProgress < 100) {
                        progressHeight = view?.measuredHeight
                    }
                    DebugLog.debugDefault("__onProgressChanged $newProgress ${view?.measuredHeight}")
                }
            }
        }

        /**
         * Every reload, including the retry from onPageFinished, fetches the Geetest URL again
         * with history and cache cleared, rather than reloading the current page.
         */
        override fun reload() {
            clearHistory()
            clearCache(true)
            loadUrl(RemoteConfig.getGeetestUrl())
        }

        override fun destroy() {
            super.destroy()
            clearHistory()
            clearCache(true)
            loadUrl("about:blank")
            freeMemory()
            onPause()
            // Detaching throws when parent is null or not a ViewGroup. The exception is only
            // printed, and the remaining steps in this block are skipped.
            try {
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
                (parent as ViewGroup).removeView(this)
                visibility = View.GONE
                removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Page script calls callback(token) through the Android bridge.
         */
        inner class JsCaptchaCallback {
            @JavascriptInterface
            fun callback(token: String) {
                action?.call(token)
            }

        }

        companion object {
            /**
             * Shared by all GeetestWebView instances and keeps its value after they are destroyed.
             * Here it receives the height of the last finished page that passed the reload check.
             */
            var confirmHeight: Int = 0
        }
    }
}
