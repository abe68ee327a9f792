/*
 * Measures TCP connect time to a host and port as an Observable that emits one latency in
 * milliseconds and completes, or fails with the socket error or a TimeoutException after 10
 * seconds. probe is a @JvmStatic alias of probeLatency.
 */
package com.ralvovio.connect

import rx.functions.Action1
import rx.Observable
import rx.Observable.OnSubscribe
import java.net.Socket
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 线路延迟。
 */
object LatencyProbe {

    /**
     * 测试线路延迟。
     * @param url 地址。
     * @param port 端口。
     * @return 延迟。
     */
    @JvmStatic
    fun probe(url: String, port: Int): Observable<Int> {
        return probeLatency(url, port)
    }

    fun probeLatency(url: String, port: Int): Observable<Int> {
        return Observable.create<Int>(OnSubscribe<Int> { subscriber ->
            var socket: Socket? = null
            // Each subscription starts a 10-second timer; when it fires the subscriber gets
            // TimeoutException and is unsubscribed, so a later result is dropped by the
            // isUnsubscribed checks.
            Observable.timer(10, TimeUnit.SECONDS).subscribe(
                Action1<Long?> {
                    try {
                        subscriber.onError(TimeoutException("Time out"))
                        subscriber.unsubscribe()
                        socket?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )
            try {
                val start = System.currentTimeMillis()
                // The constructor connects and blocks the subscribing thread, so latency is
                // connect time, e.g. start 1000 and return at 1085 give 85.
                val socket1 = Socket(url, port)
                socket = socket1
                socket1.soTimeout = 10000
                val latency = (System.currentTimeMillis() - start).toInt()
                socket1.close()
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(latency)
                    subscriber.onCompleted()
                    subscriber.unsubscribe()
                }
            } catch (e: Exception) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onError(e)
                    subscriber.unsubscribe()
                }
            }
        })
    }
}
