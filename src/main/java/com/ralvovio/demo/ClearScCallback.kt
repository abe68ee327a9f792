/*
 * Logs whether the WebView cookie manager reported removing session cookies, tagged "clear sc".
 */
package com.ralvovio.demo

import android.webkit.ValueCallback

internal object ClearScCallback : ValueCallback<Boolean>{
    override fun onReceiveValue(value: Boolean) {
        logScClear(value)
    }

    internal fun logScClear(removed: Boolean) {
        DebugLog.debugDefault("clear sc ---> $removed")
    }

}
