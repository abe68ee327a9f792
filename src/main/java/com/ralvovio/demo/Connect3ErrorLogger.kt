/*
 * Prints the stack trace of errors from the fragment-3 connect polling.
 */
package com.ralvovio.demo

import rx.functions.Action1

internal object Connect3ErrorLogger : Action1<Throwable> {
    override fun call(it: Throwable) = it.printStackTrace()
}
