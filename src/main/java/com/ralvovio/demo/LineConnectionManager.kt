/*
 * Forwards a connect service's calls to one V2rayConnector subclass that initialize creates, so
 * initialize must be called first. Before it, the forwarding methods do nothing, except
 * measureDelay, which throws. prepare accepts only the listed proxy line types and marks the
 * connector as the active connection, which startVpn and stopVpn then use. State callbacks pass
 * through handleConnectionState, which forwards updates from the active connection or adopts the
 * first Connected one when none is set.
 */
package com.ralvovio.demo

import android.app.Application
import android.content.Context
import com.ralvovio.connect.BaseConnectService
import com.ralvovio.connect.Line
import com.ralvovio.connect.NotificationProvider
import com.ralvovio.connect.PageSource
import com.ralvovio.connect.VpnController
import com.ralvovio.connect.VpnState
import com.ralvovio.connect.v2.V2rayConnector
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

/**
     * Connect service that delegates to a [V2rayConnector] and tracks the connection
     * that first reports [VpnState.Connected].
     */
    class LineConnectionManager : BaseConnectService() {

        /**
         * Concatenates the per-source lists in the order given; a null outer list gives an empty
         * list, e.g. [[a, b], [], [c]] becomes [a, b, c].
         */
        private object LineListFlattener : Func1<List<List<Line>>, List<Line>> {
            override fun call(t: List<List<Line>>?): List<Line>? {
                return flatten(t)
            }

            fun flatten(list: List<List<Line>>?): List<Line> {
                val returnData = arrayOf<Line>().toMutableList()
                list?.forEach { returnData.addAll(it) }
                return  returnData
            }
        }


        /**
         * Inner so each callback reaches the manager and passes this connector as the reporting
         * connection.
         */
        inner class StateListener : V2rayConnector() {
            override fun updateState(state: VpnState, message: String) {
                handleConnectionState(this, state, message)
            }
        }

        private var connector: StateListener? = null
        private var activeConnection: VpnController? = null

        fun initialize(context: Application, kClass: KClass<*>) {
            // Each call builds a fresh connector and replaces the previous one.
            connector = StateListener()
            connector?.initialize(context)
        }

        override fun setProvider(provider: NotificationProvider) {
            connector?.setProvider(provider)
        }

        override fun measureDelay(line: Line?): Observable<Long> {
            return connector?.measureDelay(line)!!
        }

        override fun attach(context: Context, vararg additions: Any) {
            connector?.attach(context, *additions)
        }

        override fun detach() {
            connector?.detach()
            activeConnection = null
        }

        override fun prepare(): Observable<Boolean>? {
            return when {
                // A null currentLine also falls outside the list and yields false.
                currentLine?.type !in listOf(Line.TYPE_SS, Line.TYPE_LOGINLESS_SS, Line.TYPE_V2RAY, Line.TYPE_LOGINLESS_V2RAY, Line.TYPE_VLESS, Line.TYPE_LOGINLESS_VLESS, Line.TYPE_TROJAN, Line.TYPE_LOGINLESS_TROJAN) -> Observable.just(false)
                else -> {
                    // also runs when prepare is called, not on subscription, so the connector
                    // becomes active even if nobody subscribes; a null connector returns null.
                    connector?.prepare().also {
                        activeConnection = connector
                    }
                }
            }
        }

        /**
         * flatMap merges the per-source results, so lines arrive in completion order, not source
         * order.
         */
        override fun findLines(list: List<PageSource>?): Observable<List<Line>> =
            Observable.from(list)
                .flatMap { source ->
                    when (source.type) {
                        // Only sources of type 3 or 13 are queried; others yield an empty
                        // list, so toList still gets one entry per source.
                        3 -> connector?.findLines(listOf(source).toMutableList())
                        13 -> connector?.findLines(listOf(source).toMutableList())
                        else -> Observable.just(mutableListOf<Line>())
                    }
                }
                .toList()
                .map(LineListFlattener)

        override fun startVpn() {
            activeConnection?.startVpn()
        }

        override fun stopVpn() {
            // With no active connection, stopping falls back to the connector itself.
            activeConnection?.stopVpn() ?: connector?.stopVpn()
        }

        private fun handleConnectionState(
            connection: VpnController,
            state: VpnState,
            message: String
        ) {
            // Updates from other connections are dropped unless nothing is active and the state is
            // Connected; after detach, a Connecting update is ignored and the next Connected one
            // is adopted.
            if (connection == activeConnection) {
                updateState(state, message)
                return
            }
            if (activeConnection == null && state == VpnState.Connected) {
                activeConnection = connection
                updateState(state, message)
            }
        }
    }
