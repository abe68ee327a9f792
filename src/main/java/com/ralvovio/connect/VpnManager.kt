/*
 * Tracks the selected VPN line, the connection time and the current state. The selected line is
 * serialized to JSON and passed through SecureStorage under hashed keys in the _connect_keeper
 * DataStore, while the saved line list lives in the Room database. updateState records each state
 * change and posts RxBus events.
 */
package com.ralvovio.connect

import android.content.Context
import android.os.SystemClock
import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.DataStore
import com.ralvovio.demo.R
import com.ralvovio.demo.JsonParser
import com.ralvovio.demo.KeyHasher
import com.ralvovio.demo.SecureStorage
import com.ralvovio.demo.StringUtils

object VpnManager {
    private val store = DataStore("_connect_keeper")

    var line: Line?
        get() = JsonParser.fromJson(readString("_line"), Line::class.java)
        set(value) {
            writeString("_line", JsonParser.toJson(value))
        }

    val lineName: String?
        get() = line?.name

    val lines: List<Line>
        get() = LineDatabase.lineDao.getAll()

    fun addLine(line: Line) {
        LineDatabase.lineDao.insert(line)
    }

    fun clearLines() {
        LineDatabase.lineDao.deleteAll()
    }

    var lastConnectTime: Long
        get() = readLong("last_conn", -1L)
        set(value) {
            writeLong("last_conn", value)
        }

    fun onConnected() {
        // elapsedRealtime counts from boot, so the stored value only means something until the
        // device restarts; -1, the default and the value set on disconnect, marks no active
        // connection.
        lastConnectTime = SystemClock.elapsedRealtime()
    }

    fun onDisconnected() {
        lastConnectTime = -1L
    }

    var state: VpnState = VpnState.Idle
        private set
    var connectedCount = 0
        private set

    /**
     * Posts vpn_state_changed for every state. Stopped with a non-empty msg also posts a localized
     * failure text rather than msg itself, and Connected increments connectedCount before posting
     * vpn_connected.
     */
    fun updateState(context: Context, state: VpnState, msg: String) {
        this.state = state
        RxBus.get().post("vpn_state_changed", state)
        when (state) {
            VpnState.Stopped -> {
                if (!StringUtils.isEmpty(msg)) {
                    RxBus.get().post("vpn_connect_failed", context.getString(
                        R.string.error_connect_vpn))
                }
            }

            VpnState.Connected -> {
                connectedCount++
                RxBus.get().post("vpn_connected", "success")
            }

            else -> Unit
        }
    }

    // Stored preference keys are derived from the plain key names
    private fun key(key: String) = KeyHasher.hash(key)

    private fun readString(key: String) = SecureStorage.getInstance().deobfuscate(
        store.getString(key(key))
    )

    private fun writeString(key: String, value: String) {
        store.put(
            key(key), SecureStorage.getInstance().obfuscate(value)
        )
    }

    private fun readLong(key: String, defaultValue: Long) = store.getLong(
        key(key),
        defaultValue
    )

    private fun writeLong(key: String, value: Long?) {
        store.put(key(key), value)
    }
}
