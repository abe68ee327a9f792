/*
 * Retrofit interface declaring two GET endpoints, resolved against the client's base URL, each
 * delivered as an RxJava Observable.
 */
package com.ralvovio.presentation.remote;

import rx.Observable;
import com.ralvovio.presentation.bean.Config;
import com.ralvovio.presentation.bean.Version;

import retrofit2.http.GET;

public interface ApiService {

    @GET("client/api/v1/config")
    Observable<Config> config();

    @GET("client/api/v1/version")
    Observable<Version> version();
}
