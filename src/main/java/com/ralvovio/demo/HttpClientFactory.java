/*
 * Builds OkHttp client builders with 10-second connect, read and write timeouts and a cookie jar
 * backed by the WebView CookieManager, so HTTP calls and WebViews share cookies.
 * createSecureClient adds a TLS socket factory from the platform's default trust manager, plus the
 * default HTTPS hostname verifier, onto createClient's builder. If that setup throws, it falls
 * back to the plain builder.
 */
package com.ralvovio.demo;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import android.webkit.CookieManager;

import com.ralvovio.presentation.remote.RemoteConfig;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientFactory {

    public static OkHttpClient.Builder createSecureClient() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // OkHttp needs the X509TrustManager alongside the socket factory, so the first manager
            // is cast and passed to both.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            return createClient()
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .hostnameVerifier(HttpClientFactory::verifyHostname);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // Setup errors are only printed; the caller then gets createClient's builder without
            // the custom TLS setup.
            e.printStackTrace();
        }
        return createClient();
    }

    public static OkHttpClient.Builder createClient() {
        return new OkHttpClient.Builder()
                .cookieJar(new WebViewCookieJar())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public static class WebViewCookieJar implements CookieJar {
        /**
         * CookieManager.getInstance returns the process-wide manager, so every jar shares one
         * cookie store.
         */
        private CookieManager cookieManager = CookieManager.getInstance();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            String urlString = url.toString();
            // Only cookies from URLs that contain the remote config's domain are stored; the
            // others are dropped.
            if (urlString.contains(RemoteConfig.INSTANCE.getDomain())) {
                for (Cookie cookie : cookies) {
                    cookieManager.setCookie(urlString, cookie.toString()); // 存入 WebView
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            String urlString = url.toString();
            // CookieManager returns the URL's cookies as one semicolon-separated string, for
            // example "a=1; b=2", which is split and parsed piece by piece.
            String cookiesString = cookieManager.getCookie(urlString);
            if (cookiesString != null && !cookiesString.isEmpty()) {
                String[] cookieArray = cookiesString.split(";");
                List<Cookie> cookies = new ArrayList<>(cookieArray.length);
                // Cookie.parse returns null for a malformed piece, and such a piece is skipped.
                for (String header : cookieArray) {
                    Cookie cookie = Cookie.parse(url, header);
                    if (cookie != null) cookies.add(cookie);
                }
                return cookies;
            }
            // A null or empty string gives an empty list, so no cookies are attached.
            return Collections.emptyList();
        }
    }

}
