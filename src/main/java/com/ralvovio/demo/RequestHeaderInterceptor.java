/*
 * Points every outgoing request at the base URL currently held by RemoteConfig. It reads that URL
 * again for each request, so a change applies to clients that are already built.
 */
package com.ralvovio.demo;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.Request;
import okhttp3.Response;

import com.ralvovio.presentation.remote.RemoteConfig;

import java.io.IOException;

public class RequestHeaderInterceptor implements Interceptor {
    public static RequestHeaderInterceptor create() {
        return new RequestHeaderInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        Request.Builder builder = request.newBuilder();
        // Replaces scheme, host and port of the request with those of the configured base URL.
        HttpUrl newUrl = HttpUrl.parse(RemoteConfig.INSTANCE.getBaseUrl());
        // Only the scheme, host and port are swapped; the path, the query and the request's
        // headers and body stay as they were.
        HttpUrl url2 = url.newBuilder().scheme(newUrl.scheme()).host(newUrl.host()).port(newUrl.port()).build();
        return chain.proceed(
                builder.url(url2)
                        .build()
        );
    }
}
