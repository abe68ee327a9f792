/*
 * A WebView subclass that applies a fixed set of settings when built, routes page navigation by
 * URL scheme, and forwards page start, progress, finish, error and full-screen video events to one
 * optional LoadingListener. Both constructors run configureZoom and then initSettings, which
 * installs the WebViewClient, the WebChromeClient and a JsNativeInterfaceImpl that page scripts
 * can call. While a session is logged in, navigation to the configured domain replaces the stored
 * cookies with the session cookie header before loading. The listener, SSL flag and request
 * interceptor are plain fields read inside the client callbacks, so they can be set or replaced
 * after construction.
 */
package com.ralvovio.demo.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.safe.SafeWebView;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AlertDialog;

import com.ralvovio.common.widget.dialog.MessageDialog;
import com.ralvovio.demo.DebugLog;
import com.ralvovio.demo.UserSession;
import com.ralvovio.presentation.remote.RemoteConfig;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled"})
public class CustomWebView extends SafeWebView {
    private Context context;
    private ZoomButtonsController zoomControls = null;
    // When true, an untrusted-certificate error on the configured domain's host proceeds without
    // asking; any other SSL error goes to the dialog path.
    private boolean safeSslError = false;
    private LoadingListener loadingListener;

    private JsNativeInterfaceImpl jsInterface;//java与js交互类

    // Read only by the request-based shouldInterceptRequest; while it is null, that callback falls
    // back to interceptUri.
    private RequestInterceptor requestInterceptor;

    // Replaces any earlier interceptor; passing null restores the default path, which returns null
    // so WebView fetches the request itself.
    public void setInterceptRequest(RequestInterceptor r) {
        this.requestInterceptor = r;
    }

    public CustomWebView(Context context) {
        super(context);
        this.context = context;
        configureZoom();
        initSettings();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        // The view is built from a context carrying a fresh Configuration, but the field keeps the
        // caller's context, so dialogs and activity starts use the original one.
        super(withDefaultConfiguration(context), attrs);
        this.context = context;
        configureZoom();
        initSettings();
    }

    // Static because it runs inside the super constructor call, before any instance field can be
    // used.
    private static Context withDefaultConfiguration(Context context) {
        // Creates a context with an empty configuration for the WebView
        return context.createConfigurationContext(new Configuration());
    }

    // Sets the WebView options and then installs the clients; setWebChromeClient is called twice,
    // and only the second, event-forwarding client stays in effect.
    private void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        // getDatabasePath resolves any file name inside the app's databases directory, so
        // getParent yields that directory itself.
        settings.setGeolocationDatabasePath(getContext().getApplicationContext().getDatabasePath(" ").getParent());

        // Same WebSettings object as above, fetched again under a second name.
        WebSettings webSetting = this.getSettings();
        webSetting.setDomStorageEnabled(true);
        webSetting.setUserAgentString("");
        webSetting.setAppCacheEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        //允许访问文件
        webSetting.setAllowFileAccess(true);

        // Https页面不加载Http内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);

        //垂直滚动条是否显示
        setVerticalScrollBarEnabled(true);
        //水平滚动条是否显示
        setHorizontalScrollBarEnabled(false);
        //设置滚动条的样式，（属性：滚动条显示在webview内部属性，滚动条不占用空间）
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Makes WebView draw the whole document rather than only the visible part, which costs
        // memory and speed but lets full-page captures include off-screen content.
        this.enableSlowWholeDocumentDraw();

        // Page scripts reach this bridge as window.androidEvent; it holds the caller's context, so
        // its close action can finish that Activity.
        jsInterface = new JsNativeInterfaceImpl(context);
        this.addJavascriptInterface(jsInterface, "androidEvent");

        WebChromeClient wce = new WebChromeClient();
        this.setWebChromeClient(wce);

        this.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a null URL returns false and is left to WebView; every other URL returns
                // true, because this method either hands it to another app, loads it here itself,
                // or drops it.
                if (url == null) return false;
                try {
                    // These schemes are opened by an external app through ACTION_VIEW;
                    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
                    if (url.startsWith("alipay:") || url.startsWith("alipays:")) {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else if (url.startsWith("weixin:") || url.startsWith("wechat:")) {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // All three must hold: a logged-in session, a host equal to the configured
                        // domain by exact string match, and a view of this class. Only then are
                        // the stored cookies replaced with the session header, and the header is
                        // also sent with the request.
                        if (UserSession.getSharedInstance().isLoggedIn()
                                && RemoteConfig.INSTANCE.getDomain().equals(Uri.parse(url).getHost())
                                && view instanceof CustomWebView) {
                            CustomWebView cw = (CustomWebView) view;
                            String cookies = UserSession.getSharedInstance().getCookieHeader();
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("cookie", cookies);
                            extraHeaders.put("Cookie", cookies);
                            // clearCookies removes every stored cookie, other sites' included,
                            // before the session cookie is written for this URL.
                            cw.clearCookies();
                            cw.setCookie(url, UserSession.getSharedInstance().getCookieHeader());

                            cw.loadUrl(url, extraHeaders);
                        } else {
                            // Other web URLs load in the same view without extra headers.
                            view.loadUrl(url);
                        }
                    } else {
                        // Any other scheme cancels the navigation and launches nothing.
                        return true;
                    }
                } catch (Exception e) {
                }
                // An exception, such as no app being found for a scheme URI, is ignored and the
                // navigation still counts as handled.
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The base implementation forwards to the String overload above with the request
                // URL, so both paths share the same scheme routing.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingListener != null) {
                    loadingListener.onPageStarted2(view, url, favicon);
                }
                notifyPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingListener != null) {
                    loadingListener.onPageFinished2(view, url);
                }
                notifyLoadEnded();
                notifyPageFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                notifyError(errorCode);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures are filtered out, so only the page's own load reports an
                // error code.
                if (request.isForMainFrame()) notifyError(error.getErrorCode());
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The host is null when the error carries no URL, and a null host sends the case
                // to the dialog.
                String sslHost = sslError.getUrl() != null ? Uri.parse(sslError.getUrl()).getHost() : null;
                // For example, an expired certificate on the configured host has a primary error
                // other than SSL_UNTRUSTED, so it still shows the dialog even with the flag set.
                if (safeSslError && sslError.getPrimaryError() == SslError.SSL_UNTRUSTED && sslHost != null && sslHost.equals(RemoteConfig.INSTANCE.getDomain())) {
                    sslErrorHandler.proceed();
                    return;
                }
                if (context != null) {
                    // The dialog settles the pending handler: the positive button proceeds, the
                    // negative one cancels and reports error -1, and Back cancels, reports -1 and
                    // dismisses.
                    AlertDialog alertDialog = new MessageDialog.Builder(context)
                            .setMessage("ssl证书验证失败")
                            .setPositiveButton("继续", (di, i) -> proceedSsl(sslErrorHandler, di, i))
                            .setNegativeButton("取消", (di, i) -> cancelSsl(sslErrorHandler, di, i))
                            .setOnKeyListener((di, i, e) -> cancelSslOnBack(sslErrorHandler, di, i, e))
                            .create();
                    alertDialog.show();
                }
            }

            private static void proceedSsl(SslErrorHandler sslErrorHandler, DialogInterface dialogInterface, int i) {
                sslErrorHandler.proceed();
            }

            private void cancelSsl(SslErrorHandler sslErrorHandler, DialogInterface dialogInterface, int i) {
                sslErrorHandler.cancel();
                // -1 is the code this class reports for failures that carry no WebView error code:
                // a cancelled SSL error and an HTTP error.
                notifyError(-1);
            }

            private boolean cancelSslOnBack(SslErrorHandler sslErrorHandler, DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Acting on the key-up of Back and returning true consumes that event; the
                // key-down and all other keys return false and get the dialog's default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                    sslErrorHandler.cancel();
                    notifyError(-1);
                    dialogInterface.dismiss();
                    return true;
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The match is exact string equality against this WebView's current URL.
                if (Build.VERSION.SDK_INT >= 23 && !getUrl().equals(request.getUrl().toString())) {
                    // 对于其餘的子资源的错误，系统会回调很多次，我们只关心主资源的错误，亦即当前页面，
                    //所以这里只要资源的请求地址和当前WebView的url不一致，我们就忽略
                    return;
                }

                notifyError(-1);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A set interceptor takes over completely: its result is returned even when null,
                // and interceptUri is not consulted.
                if (requestInterceptor != null)
                    return requestInterceptor.intercept(request);

                return interceptUri(request.getUrl());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Legacy string overload; it never consults requestInterceptor.
                return interceptUri(Uri.parse(url));

            }

            private WebResourceResponse interceptUri(Uri uri) {
                // Returning null lets WebView fetch the resource normally.
                return null;
            }
        });

        // Replaces the plain client set above; it forwards progress values from 0 to 100 and the
        // showing and hiding of full-screen custom views to the listener.
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                notifyProgress(newProgress);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The base implementation does nothing, so displaying the full-screen view is left
                // entirely to the listener.
                super.onShowCustomView(view, callback);
                if (loadingListener != null) {
                    loadingListener.onShowCustomView2(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (loadingListener != null) {
                    loadingListener.onHideCustomView2();
                }
            }
        });

    }

    @SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
    public void addWebInterface(Object object){
        // Exposed to page scripts as window.androidWeb, next to androidEvent; adding another
        // object under the same name replaces the earlier one, and scripts see it only after the
        // next page load.
        this.addJavascriptInterface(object, "androidWeb");
    }

    // Besides clearing, turns on cookie acceptance for file-scheme, first-party and third-party
    // cookies in this view, then removes session cookies and then all cookies. Removal is
    // asynchronous, and its results reach only the log callbacks.
    public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        //英文叫 session cookie 被webview称为 临时cookie，即这种cookie不设置过期时间。session cookie 是存在于浏览器内存中的。
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);
        //AcceptThirdPartyCookies：作用是 允许或不允许 第三方cookie
        cookieManager.setAcceptThirdPartyCookies(this, true);
        cookieManager.removeSessionCookies(CustomWebView::logSessionCookieRemoved);
        cookieManager.removeAllCookies(CustomWebView::logAllCookiesRemoved);
    }

    private static void logSessionCookieRemoved(Boolean removed) {
        DebugLog.debugDefault("clear sc ---> " + removed);
    }

    private static void logAllCookiesRemoved(Boolean removed) {
        DebugLog.debugDefault("clear ac ---> " + removed);
    }

    // Stores the value for url in the shared CookieManager and flushes it to persistent storage at
    // once; the callback only logs whether the value was set.
    public void setCookie(String url, String value) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url, value, CustomWebView::logCookieSet);
        manager.flush();
    }

    private static void logCookieSet(Boolean set) {
        DebugLog.debugDefault("cookie ---> " + set);
    }

    protected void notifyPageStarted() {
        if (loadingListener != null) {
            loadingListener.onPageStarted3();
        }
    }

    protected void notifyLoadEnded() {
        if (loadingListener != null) {
            loadingListener.onLoadingDone();
        }
    }

    protected void notifyProgress(int newProgress) {
        if (loadingListener != null) {
            loadingListener.onProgressChanged2(newProgress);
        }
    }

    // Public, unlike the other notify methods; it follows every error with onLoadingDone, so an
    // error also ends the loading state.
    public void notifyError(int errorCode) {
        if (loadingListener != null) {
            loadingListener.onReceivedError2(errorCode);
            loadingListener.onLoadingDone();
        }
    }

    protected void notifyPageFinished() {
        if (loadingListener != null) {
            loadingListener.onLoadingStopped();
        }
    }

    // Called by both constructors before initSettings, and again in destroy.
    private void configureZoom() {
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setDisplayZoomControls(false);
    }

    // Holds a single listener; setting a new one replaces the old, and null silences every event.
    public void setOnLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setOnSafeSslError(boolean safeSslError) {
        this.safeSslError = safeSslError;
    }

    // Detaches the view from its parent, hides it and removes its children before the WebView
    // itself is destroyed; an exception in those steps is printed, and super.destroy still runs.
    @Override
    public void destroy() {
        try {
            configureZoom();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            this.setVisibility(View.GONE);
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destroy();
    }

    // Receives this view's page events; onLoadingDone fires on page finish and again after every
    // reported error, so one load can trigger it more than once.
    public interface LoadingListener {
        void onPageStarted3();

        void onProgressChanged2(int progress);

        void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);

        void onPageFinished2(WebView webView, String str);

        void onPageStarted2(WebView webView, String str, Bitmap bitmap);

        void onLoadingDone();

        void onReceivedError2(int errorCode);

        void onHideCustomView2();

        void onLoadingStopped();
    }

    // No-op implementation that callers can subclass when they need only some of the hooks.
    public static class EmptyLoadingListener implements LoadingListener {

        public EmptyLoadingListener() {
        }

        @Override
        public void onPageStarted3() {

        }

        @Override
        public void onProgressChanged2(int progress) {

        }

        @Override
        public void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback) {

        }

        @Override
        public void onPageFinished2(WebView webView, String str) {

        }

        @Override
        public void onPageStarted2(WebView webView, String str, Bitmap bitmap) {

        }

        @Override
        public void onLoadingDone() {

        }

        @Override
        public void onReceivedError2(int errorCode) {

        }

        @Override
        public void onHideCustomView2() {

        }

        @Override
        public void onLoadingStopped() {

        }
    }

    // Returns a response for the request, or null to let WebView load it; WebView calls it on a
    // background thread, not the UI thread.
    public interface RequestInterceptor {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        WebResourceResponse intercept(WebResourceRequest request);
    }
}
