/*
 * Prints the stack trace of fragment-3 interstitial loads that still fail after retries.
 */
package com.ralvovio.demo

import rx.functions.Action1

internal object Connect3RetryErrorLogger : Action1<Throwable> {
    override fun call(it: Throwable) = it.printStackTrace()
}
