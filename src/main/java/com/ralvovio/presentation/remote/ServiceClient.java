/*
 * Builds and caches a Retrofit implementation of the service interface named by a subclass's type
 * argument. The constructor resolves that interface by reflection. getService creates the client
 * on first use: an OkHttp client with ApiInterceptor added, RxJava call adapters, fastjson
 * conversion with UseObjectArray, and the host taken from RemoteConfig.
 */
package com.ralvovio.presentation.remote;

import com.alibaba.fastjson.parser.Feature;
import okhttp3.OkHttpClient;
import com.ralvovio.demo.HttpClientFactory;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import okhttp3.HttpUrl;

import java.lang.reflect.ParameterizedType;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ServiceClient<T> {

    private static Feature[] features = {Feature.UseObjectArray};

    private Class<T> serviceType;
    private T service;

    /**
     * Only a subclass declared with a concrete argument, such as extends
     * ServiceClient<ApiService>, works; a raw subclass makes the ParameterizedType cast throw
     * ClassCastException.
     */
    ServiceClient() {
        // The service interface is taken from the subclass's type argument
        serviceType = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected T getService() {
        // The base URL is read once here, so later changes to the configured host do not reach an
        // already cached service.
        if (service == null) {
            service = createRetrofit().create(serviceType);
        }
        return service;
    }

    private Retrofit createRetrofit() {
        OkHttpClient.Builder clientBuilder = HttpClientFactory.createSecureClient();

        Retrofit.Builder retrofitBuilder = createRetrofitBuilder()
                .client(clientBuilder.addInterceptor(ApiInterceptor.Factory.create()).build());

        return retrofitBuilder.build();
    }

    private Retrofit.Builder createRetrofitBuilder() {
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create().setParserFeatures(features))
                .baseUrl(HttpUrl.parse(RemoteConfig.instance.getConfigHost()));
    }
}
