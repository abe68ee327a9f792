/*
 * Creates a Retrofit client for the service interface named by a subclass's type argument, and
 * caches it. The constructor finds that interface by reflection and getService builds the proxy on
 * first use. clearCache drops the proxy, so the next getService builds a fresh client and reads
 * the base URL again.
 */
package com.ralvovio.demo;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import okhttp3.OkHttpClient;

import com.alibaba.fastjson.parser.Feature;
import com.ralvovio.presentation.remote.RemoteConfig;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseRemoteRepository<T> {
    private static Feature[] parseFeatures = new Feature[]{Feature.UseObjectArray};
    private Class<T> serviceClass;
    private T cachedService;

    @SuppressWarnings("unchecked")
    BaseRemoteRepository() {
        // This works only when the runtime class directly extends this one with a concrete class
        // as its argument; otherwise one of the casts throws ClassCastException.
        final Type superClass = getClass().getGenericSuperclass();
        serviceClass = (Class<T>) ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    protected T getService() {
        T service = cachedService;
        if (service == null) {
            service = buildRetrofit().create(serviceClass);
            cachedService = service;
        }
        return service;
    }

    private retrofit2.Retrofit buildRetrofit() {
        OkHttpClient.Builder okHttpClientBuilder = HttpClientFactory.createSecureClient();
        // Interceptors run in the order they are added: logging comes first, then the URL rewrite.
        return buildRetrofitBuilder().client(
                okHttpClientBuilder
                        .addInterceptor(LoggingInterceptor.getInstance())
                        .addInterceptor(RequestHeaderInterceptor.create())
                        .build()
        ).build();
    }

    private retrofit2.Retrofit.Builder buildRetrofitBuilder() {
        return new retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create().setParserFeatures(parseFeatures))
                .baseUrl(RemoteConfig.INSTANCE.getBaseUrl());
    }

    void clearCache() {
        cachedService = null;
    }
}
