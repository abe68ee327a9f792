/*
 * One process-wide wrapper around the DataStore named "_v2ray_config"; each setter forwards to it
 * unchanged.
 */
package com.ralvovio.demo

/**
 * The VPN engine's preferences, kept in their own store.
 */
class ConfigImpl private constructor() {
    private val store = DataStore("_v2ray_config")

    fun putBoolean(key: String, value: Boolean) = store.putBoolean(key, value)

    fun putString(key: String, value: String?) = store.putString(key, value)

    fun putStringSet(key: String, values: Set<String>?) = store.putStringSet(key, values)

    fun remove(key: String) = store.remove(key)

    companion object {
        // lazy uses synchronised initialisation by default, so concurrent first calls build one
        // instance.
        private val shared by lazy { ConfigImpl() }

        @JvmStatic
        fun getInstance(): ConfigImpl = shared
    }
}
