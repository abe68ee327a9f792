/*
 * Fragment form of the web page screen: the same container, error page, progress bar and web view
 * wiring happens in onViewCreated, with the url and optional header bundle taken from the fragment
 * arguments. Listener callbacks look views up through nullable casts, so events arriving after the
 * view is gone change nothing. currentUrl is shared between loadUrl and the refresh and retry
 * callbacks. Back handling goes through handleBackPressed, and the web view is destroyed when the
 * view is torn down.
 */
package com.ralvovio.demo.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.common.widget.plus.OnErrorListener
import com.ralvovio.common.widget.plus.OnRefreshListener
import com.ralvovio.demo.ResourceIds.Id
import com.ralvovio.demo.ResourceIds.Layout
import com.ralvovio.demo.widget.plus.PlusDefaultFrameLayout
import com.ralvovio.demo.widget.webview.CustomWebView

open class ParentPlusWebFragment : ParentFragment() {
    private var currentUrl: String? = null
    private var showProgressBar = true
    protected open val layoutId: Int
        /**
         * A replacement layout must keep the three ids looked up with non-null casts in
         * onViewCreated.
         */
        protected get() = Layout.fragment_web_view

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The error layout is hidden and its btnRefresh reloads the web view directly; the web
        // view gets setOnSafeSslError(true) and this fragment as a web interface.
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout).errorView = LayoutInflater.from(context).inflate(Layout.plus_page_error, null)
        (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout).errorView!!.visibility = View.GONE
        (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout).errorView!!.findViewById<View>(Id.btnRefresh)!!
                .setOnClickListener { (findCachedView(Id.plus_content_view) as CustomWebView).reload() }
        (findCachedView(Id.plus_content_view) as CustomWebView).setOnSafeSslError(true)
        (findCachedView(Id.plus_content_view) as CustomWebView).addWebInterface(this)
        (findCachedView(Id.plus_content_view) as CustomWebView).setOnLoadingListener(object : CustomWebView.EmptyLoadingListener() {
            // False after each page start, true after each page finish.
            private var pageFinished = false
            // Shows progress, starts refresh loading and makes the web view visible, each skipped
            // if its view lookup returns null.
            override fun onPageStarted3() {
                if (showProgressBar) {
                    (findCachedView(Id.web_progress) as ProgressBar?)?.visibility = View.VISIBLE
                }
                (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout?)?.startLoading(LoadType.Refresh)
                (findCachedView(Id.plus_content_view) as CustomWebView?)?.visibility = View.VISIBLE
            }

            override fun onLoadingDone() {
                (findCachedView(Id.web_progress) as ProgressBar?)?.visibility = View.GONE
            }

            override fun onLoadingStopped() {
                (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout?)?.finishLoading()
                // onPageRetry runs after every stop, not only after a retry.
                onPageRetry()
            }

            override fun onProgressChanged2(newProgress: Int) {
                (findCachedView(Id.web_progress) as ProgressBar?)?.progress = newProgress
            }

            override fun onReceivedError2(errorCode: Int) {
                if (pageFinished) {
                }
            }

            override fun onPageStarted2(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted2(view, url, favicon)
                onPageStarted(view, url, favicon)
                pageFinished = false
            }

            override fun onPageFinished2(view: WebView, url: String) {
                super.onPageFinished2(view, url)
                onPageFinished(view, url)
                pageFinished = true
            }

            override fun onShowCustomView2(view: View, callback: WebChromeClient.CustomViewCallback) {
                super.onShowCustomView2(view, callback)
                onShowCustomView(view, callback)
            }

            override fun onHideCustomView2() {
                super.onHideCustomView2()
                onPageError()
            }
        })
        (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout).setLoadMoreEnabled(false)
        (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout).setRefreshEnabled(false)
        (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout).setOnRefreshListener(object : OnRefreshListener {
            // Refresh and retry reload currentUrl through loadUrl, without the headers given in
            // the arguments.
            override fun onRefresh() {
                loadUrl(currentUrl)
            }
        })
        (findCachedView(Id.plus_refresh_view) as PlusDefaultFrameLayout).setOnErrorListener(object : OnErrorListener {
            override fun onRetry() {
                loadUrl(currentUrl)
            }
        })
        // Only the url key triggers a load; header values convert to text with null as empty, so
        // {Lang: null} gives "Lang" to "".
        if (arguments?.containsKey("url") == true) {
            currentUrl = arguments?.getString("url")
            val headerBundle = arguments?.getBundle("header")
            loadUrl(currentUrl, headerBundle?.keySet()?.map { it to (headerBundle.getString(it) ?: "") }?.toMap())
        }
    }

    /**
     * Returns true after stepping back in web history so the caller can skip its own back
     * handling; false when there is no history.
     */
    override fun handleBackPressed(): Boolean {
        if ((findCachedView(Id.plus_content_view) as CustomWebView).canGoBack()) {
            (findCachedView(Id.plus_content_view) as CustomWebView).goBack()
            return true
        }
        return false
    }

    fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>? = null) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Assume http when no scheme is given
        currentUrl = if (!url!!.startsWith("http://") && !url.startsWith("https://")) {
            "http://$url"
        } else {
            url
        }
        (findCachedView(Id.plus_content_view) as CustomWebView).loadUrl(currentUrl, additionalHttpHeaders)
    }

    override fun onDestroy() {
        // When a view was created, onDestroyView has already run its destroy and cleared the
        // cache; the nullable cast skips destroy when the lookup finds nothing.
        super.onDestroy()
        (findCachedView(Id.plus_content_view) as CustomWebView?)?.destroy()
    }

    // Views already looked up, keyed by id
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Returns null without caching while the fragment has no view; null lookups are stored but
     * read back as null, so they are searched again.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    protected fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {}
    /**
     * Of these hooks only onPageFinished and onPageRetry are open for overriding.
     */
    protected open fun onPageFinished(view: WebView, url: String) {}
    protected fun onPageStarted(view: WebView?, currentUrl: String?, favicon: Bitmap?) {}
    protected fun onPageError() {}
    protected open fun onPageRetry() {}
    /**
     * Overrides the parent's version, so the parent's onDestroyView clears this fragment's cache.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        // super.onDestroyView already empties this cache through the overridden clearViewCache, so
        // the lookup below goes back to the root view.
        super.onDestroyView()
        // The view is gone by onDestroy, so its WebView is destroyed here, while still cached
        (findCachedView(Id.plus_content_view) as CustomWebView?)?.destroy()
        clearViewCache()
    }
}
