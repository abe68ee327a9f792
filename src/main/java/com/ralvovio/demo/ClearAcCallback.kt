/*
 * Logs whether the WebView cookie manager reported removing all cookies, tagged "clear ac".
 */
package com.ralvovio.demo

import android.webkit.ValueCallback

internal object ClearAcCallback : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean) {
        logAcClear(value)
    }

    internal fun logAcClear(removed: Boolean) {
        DebugLog.debugDefault("clear ac ---> $removed")
    }

}
