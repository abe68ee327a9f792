package com.ralvovio.presentation.remote;

import com.ralvovio.demo.ApiObservable;
import com.ralvovio.presentation.bean.Config;
import com.ralvovio.presentation.bean.Version;

import retrofit2.http.GET;

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL's path.
 */
interface ApiService {

    @GET("client/api/v1/config")
    ApiObservable<Config> getConfig();

    @GET("client/api/v1/version")
    ApiObservable<Version> getVersion();
}
