/*
 * Measures how long one HTTP GET to a URL takes to get a response, as an rx Observable that emits
 * the elapsed milliseconds and completes. Each subscription builds its own OkHttp client and call,
 * records the start time just before enqueuing, and races the callbacks against an 8-second timer.
 * If no callback has arrived by then, the timer cancels the call and errors. The shared received
 * flag, at index 0 of a SparseBooleanArray, lets the timer tell whether a callback already ran;
 * errors trigger up to retryCount resubscriptions.
 */
package com.ralvovio.demo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import android.util.SparseBooleanArray
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object LatencyProbe {
    fun probeLatency(url: String, retryCount: Int): Observable<Long> {
        return Observable.create(Observable.OnSubscribe<Long> { subscriber ->
            val okHttpClient: OkHttpClient =
                OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build()
            val request: Request =
                Request.Builder().url(url).get().build()
            val call: Call = okHttpClient.newCall(request)
            DebugLog.debug(
                "ConnectTester",
                "Testing start ..."
            )
            val received = SparseBooleanArray()
            received.put(0, false)
            val ts = System.currentTimeMillis()
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    received.put(0, true)
                    subscriber.onError(e)
                    DebugLog.debug(
                        "ConnectTester",
                        "Testing error " + e.message
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    received.put(0, true)
                    // Elapsed time runs from just before enqueue to the response callback; for
                    // example, ts 1000 and a callback at 1250 emits 250.
                    subscriber.onNext(System.currentTimeMillis() - ts)
                    subscriber.onCompleted()
                    DebugLog.debug(
                        "ConnectTester",
                        "Testing success "
                    )
                }
            })

            // timeout
            val timeout: Action1<Long> = object : Action1<Long> {
                override fun call(aLong: Long?) {
                    if (received.get(0)) {
                        return
                    } else {
                        call.cancel()
                        subscriber.onError(
                            TimeoutException(
                                "Time out"
                            )
                        )
                    }
                }
            }
            // The 8-second timer fires before the 10-second connect timeout, so a slow connect
            // ends as a TimeoutException rather than as an OkHttp failure.
            Observable.timer(8, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timeout)
        }).retry(retryCount.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}
