/*
 * Gives any Context a shortcut to the shared ConfigImpl preference store.
 */
package com.ralvovio.demo

import android.content.Context

/**
 * The receiver is not used: every call returns whatever ConfigImpl.getInstance() returns,
 * whichever Context it is called on.
 */
fun Context.defaultDPreference(): ConfigImpl {
    return ConfigImpl.getInstance()
}
