/*
 * Base activity that shows a web page inside a refreshable container with an error page and a
 * progress bar, driven by the intent extras title, url (with an optional header bundle) and data.
 * onInitView wires the container and the web view's loading listener, which switches the progress
 * bar, loading state and error view as a page starts, progresses, stops or fails. currentUrl is
 * shared: loadUrl sets it and the refresh and retry callbacks reload it.
 */
package com.ralvovio.demo.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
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

open class ParentPlusWebActivity : ParentActivity() {
    /**
     * Null until a url extra or loadUrl sets it; while null, refresh and retry do nothing because
     * loadUrl ignores empty input.
     */
    private var currentUrl: String? = null
    private var showProgressBar = true
    /**
     * A replacement layout must still contain plus_refresh_view, plus_content_view and
     * web_progress, since the non-null casts below throw when a lookup returns null.
     */
    protected open val layoutId: Int
        protected get() = Layout.activity_web_view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
    }

    override fun onInitView(bundle: Bundle?) {
        // After the base setup, an error layout is inflated into the container and hidden, and its
        // btnRefresh button reloads the web view directly rather than through loadUrl; the web
        // view gets setOnSafeSslError(true) and this activity as a web interface.
        super.onInitView(bundle)
        (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).errorView = LayoutInflater.from(self()).inflate(Layout.plus_page_error, null)
        (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).errorView!!.visibility = View.GONE
        (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).errorView!!.findViewById<View>(Id.btnRefresh)!!
                .setOnClickListener { (findViewCached(Id.plus_content_view) as CustomWebView).reload() }
        (findViewCached(Id.plus_content_view) as CustomWebView).setOnSafeSslError(true)
        (findViewCached(Id.plus_content_view) as CustomWebView).addWebInterface(this)
        (findViewCached(Id.plus_content_view) as CustomWebView).setOnLoadingListener(object : CustomWebView.EmptyLoadingListener() {
            override fun onPageStarted3() {
                // Each page start shows the progress bar, puts the container into refresh loading
                // and makes the web view visible again, undoing the INVISIBLE set by
                // onReceivedError2.
                if (showProgressBar) {
                    (findViewCached(Id.web_progress) as ProgressBar).visibility = View.VISIBLE
                }
                (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).startLoading(LoadType.Refresh)
                (findViewCached(Id.plus_content_view) as CustomWebView).visibility = View.VISIBLE
            }

            override fun onLoadingDone() {
                (findViewCached(Id.web_progress) as ProgressBar).visibility = View.GONE
            }

            override fun onLoadingStopped() {
                (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).finishLoading()
                // onPageRetry runs after every stop, not only after a retry.
                onPageRetry()
            }

            override fun onProgressChanged2(newProgress: Int) {
                (findViewCached(Id.web_progress) as ProgressBar).progress = newProgress
            }

            // The page stays INVISIBLE with the error view shown until the next page start.
            override fun onReceivedError2(errorCode: Int) {
                (findViewCached(Id.web_progress) as ProgressBar).visibility = View.GONE
                (findViewCached(Id.plus_content_view) as CustomWebView).visibility = View.INVISIBLE
                (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).showError()
            }

            override fun onPageStarted2(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted2(view, url, favicon)
                onPageStarted(view, url, favicon)
            }

            override fun onPageFinished2(view: WebView, url: String) {
                super.onPageFinished2(view, url)
                onPageFinished(view, url)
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
        (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).setLoadMoreEnabled(false)
        (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).setRefreshEnabled(false)
        (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).setOnRefreshListener(object : OnRefreshListener {
            // Refresh and error retry both reload currentUrl through loadUrl without the original
            // headers; pull refresh and load-more are switched off just above.
            override fun onRefresh() {
                loadUrl(currentUrl)
            }
        })
        (findViewCached(Id.plus_refresh_view) as PlusDefaultFrameLayout).setOnErrorListener(object : OnErrorListener {
            override fun onRetry() {
                loadUrl(currentUrl)
            }
        })
        if (intent.hasExtra("title")) {
            setToolbarTitle(intent.getStringExtra("title"))
        }
        if (intent.hasExtra("url")) {
            currentUrl = intent.getStringExtra("url")
            val headerBundle = intent.getBundleExtra("header")
            // Each header key maps to its string value, with null as empty text: a bundle {Auth:
            // "x", Lang: null} gives mapOf("Auth" to "x", "Lang" to ""). Without a header bundle
            // the headers passed are null.
            loadUrl(currentUrl, headerBundle?.keySet()?.map { it to (headerBundle.getString(it) ?: "") }?.toMap())
        }
        // Checked after url, so when both extras are present the HTML load is issued last.
        if (intent.hasExtra("data")) {
            loadHtml(intent.getStringExtra("data"))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through web history first and is consumed; only with no history left does the
        // activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && (findViewCached(Id.plus_content_view) as CustomWebView).canGoBack()) {
            (findViewCached(Id.plus_content_view) as CustomWebView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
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
        (findViewCached(Id.plus_content_view) as CustomWebView).loadUrl(currentUrl, additionalHttpHeaders)
    }

    fun loadHtml(html: String?) {
        (findViewCached(Id.plus_content_view) as CustomWebView).loadData(html, "text/html", "UTF-8")
    }

    override fun onDestroy() {
        super.onDestroy()
        (findViewCached(Id.plus_content_view) as CustomWebView).destroy()
    }

    // Views already looked up, keyed by id
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Null lookups are stored but read back as null, so they are searched again; this class never
     * clears the cache.
     */
    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Empty hooks called from the loading listener; only onPageRetry is open for subclasses to
     * override.
     */
    protected fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {}
    protected fun onPageFinished(view: WebView, url: String) {}
    protected fun onPageStarted(view: WebView?, currentUrl: String?, favicon: Bitmap?) {}
    protected fun onPageError() {}
    protected open fun onPageRetry() {}
}
