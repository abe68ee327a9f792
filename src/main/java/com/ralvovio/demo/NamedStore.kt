/*
 * Wraps one named DataStore, created with multi set to false, behind typed getters and setters
 * that pass each call straight to that store. The Context constructor ignores its context and only
 * forwards the name.
 */
package com.ralvovio.demo

import android.content.Context

/**
 * A key-value store kept under its own name; values stay across restarts.
 */
open class NamedStore(name: String) {

    constructor(context: Context, name: String) : this(name)

    private val store = DataStore(name, multi = false)

    /**
     * Any null the store returns becomes defaultValue, so callers of this getter never see null.
     */
    fun getString(key: String, defaultValue: String): String = store.getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String?) = store.putString(key, value)

    fun getInt(key: String, defaultValue: Int): Int = store.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = store.putInt(key, value)

    fun getLong(key: String, defaultValue: Long): Long = store.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = store.putLong(key, value)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = store.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = store.putBoolean(key, value)

    /**
     * Gives the same result as getString, just as setStringValue matches putString.
     */
    fun getStringValue(key: String, defaultValue: String): String = getString(key, defaultValue)

    fun setStringValue(key: String, value: String?) = putString(key, value)
}
