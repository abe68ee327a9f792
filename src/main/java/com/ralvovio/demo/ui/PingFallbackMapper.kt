/*
 * Turns any ping error into a one-item stream of -1, the value the list treats as failed.
 */
package com.ralvovio.demo.ui

import rx.functions.Func1
import rx.Observable

object PingFallbackMapper : Func1<Throwable, Observable<Int>> {
    override fun call(throwable: Throwable): Observable<Int> = toFallback(throwable)

    fun toFallback(throwable: Throwable): Observable<Int> = Observable.just(-1)
}
