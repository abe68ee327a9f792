/*
 * Callback DataStore invokes with itself and the key after each put.
 */
package com.ralvovio.demo

import androidx.preference.PreferenceDataStore

interface PreferenceChangeListener {
    fun onPreferenceChanged(store: PreferenceDataStore, key: String)
}
