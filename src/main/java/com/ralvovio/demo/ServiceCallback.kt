/*
 * Callback contract for reporting an error message, or that something started or stopped.
 */
package com.ralvovio.demo

interface ServiceCallback {
    fun onError(msg: String?)
    fun onStart2()
    fun onStop2()
}
