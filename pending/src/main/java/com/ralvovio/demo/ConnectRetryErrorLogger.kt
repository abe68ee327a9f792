package com.ralvovio.demo

/**
 * Errors from the delayed interstitial load are only printed, never rethrown.
 */
internal object ConnectRetryErrorLogger : Action1<Throwable> {
    override fun call(it: Throwable) = it.printStackTrace()
}
