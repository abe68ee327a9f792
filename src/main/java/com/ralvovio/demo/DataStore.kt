/*
 * Persists preference values in one MMKV instance chosen by storeId and exposes it as a
 * PreferenceDataStore; the instance is opened for single or multiple processes, with an optional
 * encryption key. Booleans are kept as the strings "1" and "0", so every boolean read and write
 * goes through that encoding. Every put encodes, calls apply, then notifies each registered
 * PreferenceChangeListener with the key; remove and clear change data without notifying. The
 * companion initialize must run before any DataStore is built, since construction opens the MMKV
 * instance.
 */
package com.ralvovio.demo

import android.content.Context
import androidx.preference.PreferenceDataStore
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import java.util.HashSet

/**
 * [PreferenceDataStore] backed by MMKV. Booleans are stored as "1" / "0" strings.
 * readX read stored values directly; writeX remove the key when the value is null.
 */
class DataStore(
    private val storeId: String,
    encrypt: String? = null,
    multi: Boolean = true
) : PreferenceDataStore() {

    private val mmkv: MMKV = MMKV.mmkvWithID(storeId, if (multi) MMKV.MULTI_PROCESS_MODE else MMKV.SINGLE_PROCESS_MODE, encrypt)
    private val listeners: HashSet<PreferenceChangeListener> = HashSet()

    init {
        // Logs every existing key with its value read as a string; a null key array is treated as
        // empty.
        for (k in mmkv.allKeys() ?: emptyArray()) {
            DebugLog.info("MMKV_P", "foreach $k")
            DebugLog.info("MMKV_P", "$storeId foreach $k ${mmkv.getString(k, "")}")
        }
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        // The default is encoded the same way, so a missing key returns defValue, while any stored
        // string other than "1", such as "true", reads as false.
        val r = mmkv.decodeString(key, if (defValue) "1" else "0") == "1"
        DebugLog.debug("MMKV_P", "$storeId boolean $key  $r")
        return r
    }

    override fun getInt(key: String, defValue: Int): Int {
        val r = mmkv.decodeInt(key, defValue)
        DebugLog.debug("MMKV_P", " $storeId int $key $r")
        return r
    }

    override fun getLong(key: String, defValue: Long): Long {
        val r = mmkv.decodeLong(key, defValue)
        DebugLog.debug("MMKV_P", " $storeId long $key $r")
        return r
    }

    override fun getString(key: String, defValue: String?): String? {
        val r = mmkv.decodeString(key, defValue)
        DebugLog.debug("MMKV_P", " $storeId string $key $r")
        return r
    }

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? {
        val r = mmkv.decodeStringSet(key, defValues)
        DebugLog.debug("MMKV_P", " $storeId stringSet $key $r")
        return r
    }

    override fun putBoolean(key: String, value: Boolean) {
        mmkv.encode(key, if (value) "1" else "0")
        mmkv.apply()
        notifyListeners(key)
    }

    override fun putInt(key: String, value: Int) {
        mmkv.encode(key, value)
        mmkv.apply()
        notifyListeners(key)
    }

    override fun putLong(key: String, value: Long) {
        mmkv.encode(key, value)
        mmkv.apply()
        notifyListeners(key)
    }

    /**
     * A null value deletes the key through remove, which sends no change notification.
     */
    override fun putString(key: String, value: String?) {
        if (value == null) {
            remove(key)
            return
        }
        mmkv.encode(key, value)
        mmkv.apply()
        notifyListeners(key)
    }

    override fun putStringSet(key: String, values: Set<String>?) {
        if (values == null) {
            remove(key)
            return
        }
        mmkv.encode(key, values)
        mmkv.apply()
        notifyListeners(key)
    }

    /**
     * Any value other than "1", including a missing key, reads as false.
     */
    fun readBoolean(key: String): Boolean = mmkv.decodeString(key) == "1"

    fun readInt(key: String): Int = mmkv.decodeInt(key)

    fun readString(key: String): String? = mmkv.decodeString(key)

    fun readStringSet(key: String): Set<String>? = mmkv.decodeStringSet(key)

    fun writeBoolean(key: String, value: Boolean?) {
        if (value == null) remove(key) else putBoolean(key, value)
    }

    fun writeInt(key: String, value: Int?) {
        // The value is widened and stored through putLong, so the key ends up holding a Long, not
        // an Int.
        if (value == null) remove(key) else putLong(key, value.toLong())
    }

    fun writeLong(key: String, value: Long?) {
        if (value == null) remove(key) else putLong(key, value)
    }

    fun getString(key: String): String? = getString(key, null)

    fun getStringSet(key: String): Set<String>? = getStringSet(key, null)

    fun writeString(key: String, value: String?) = putString(key, value)

    /**
     * Stores the value under the put method of its type; null removes the key.
     */
    @Suppress("UNCHECKED_CAST")
    fun put(key: String, value: Any?) {
        // A Set is cast without checking its elements, so it must hold only Strings; any other
        // object is stored by its toString, so a Double 1.5 becomes the string "1.5".
        when (value) {
            null -> remove(key)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Set<*> -> putStringSet(key, value as Set<String>)
            else -> putString(key, value.toString())
        }
    }

    fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }

    fun clear() {
        mmkv.clear()
    }

    private fun notifyListeners(key: String) {
        for (listener in listeners) {
            listener.onPreferenceChanged(this, key)
        }
    }

    companion object {
        fun initialize(context: Context) {
            // Sets up MMKV from the context; this has to happen before any DataStore constructor
            // runs.
            MMKV.initialize(context)
            MMKV.setLogLevel(MMKVLogLevel.LevelDebug)
        }
    }
}
