package com.ralvovio.demo;

import com.ralvovio.presentation.remote.RemoteConfig;

import java.io.IOException;

public class RequestHeaderInterceptor implements RequestInterceptor {
    public static RequestHeaderInterceptor create() {
        return new RequestHeaderInterceptor();
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        Request.Builder builder = request.newBuilder();
        // Replaces scheme, host and port of the request with those of the configured base URL.
        HttpUrl newUrl = HttpUrl.parse(RemoteConfig.instance.getBaseUrl());
        // Path, query and headers are kept unchanged; only the scheme, host and port are taken
        // from the base URL.
        HttpUrl url2 = url.newBuilder().scheme(newUrl.scheme()).host(newUrl.host()).port(newUrl.port()).build();
        return chain.proceed(
                builder.url(url2)
                        .build()
        );
    }
}
