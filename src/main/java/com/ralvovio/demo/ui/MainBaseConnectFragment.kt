/*
 * Base fragment for a VPN connect screen. It loads the line list, keeps ConnectManager's current
 * line pointing at an entry of the newest list, starts and stops the connection, and maps VpnState
 * callbacks onto ConnectState values passed to updateUi. Subclasses draw the screen through
 * updateUi and showCurrentLine, which do nothing here. A reconnect is two steps joined by
 * reconnectPending: a stop is issued first, and the new connect starts only when
 * onVpnConnectStateChanged later sees Stopped. onViewCreated must run before any state callback,
 * because Stopped and Connected use the lateinit userViewModel.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.Line
import com.ralvovio.connect.VpnState
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.R
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.doOnConnected
import com.ralvovio.demo.doOnDisplay
import com.ralvovio.demo.doOnResume
import com.ralvovio.demo.ConfigStore
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.LineListViewModel
import com.ralvovio.presentation.vm.user.UserSignInViewModel
import rx.Subscription

open class MainBaseConnectFragment : ParentFragment() {

    private lateinit var linesViewModel: LineListViewModel
    private lateinit var userViewModel: UserSignInViewModel

    // Set when the user agreed to reconnect or changed line while connected; the next Stopped
    // state starts a new connection
    private var reconnectPending = false
    /**
     * Kept so onDestroyView can unsubscribe; each requestConnect overwrites it.
     */
    private var connectSubscription: Subscription? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        linesViewModel = ViewModelProviders.of(this).get(LineListViewModel::class.java)
        linesViewModel.observerData(this, Observer<Resource<out List<Line>>> { resource ->
            when (resource) {
                is Resource.Success<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    val lines = resource.data as List<Line>?
                    if (lines == null) return@Observer

                    // Re-select the current line from the fresh list, otherwise fall back to the first one
                    var currentId = -1L
                    // Lines are matched by equality, and the list's own object is stored so the
                    // selection carries the fresh data; if several entries are equal, the last one
                    // wins.
                    if (ConnectManager.getCurrentLine() != null) {
                        val current = ConnectManager.getCurrentLine()
                        for (line in lines) {
                            if (line == current) {
                                ConnectManager.setCurrentLine(line)
                                currentId = line.id
                            }
                        }
                    }
                    // Example: a saved line missing from a three-line list leaves currentId at -1,
                    // so lines[0] is selected; an empty list leaves the selection unchanged.
                    if (currentId < 0 && lines.isNotEmpty()) {
                        ConnectManager.setCurrentLine(lines[0])
                    }
                    showCurrentLine()
                }
                is Resource.Failure<*> -> {
                }
                else -> {
                }
            }
        })
        userViewModel = ViewModelProviders.of(this).get(UserSignInViewModel::class.java)
        userViewModel.observerData(this, Observer<Resource<out Response>> { })

        // When this is false no list is requested, and the screen shows whatever line
        // ConnectManager already holds.
        if (RemoteConfig.shouldLoadLines()) {
            linesViewModel.list()
        }

        showCurrentLine()

        // Any state other than a live provider connection is drawn as None.
        updateUi(if (ConnectManager.isProviderConnected) ConnectState.Connected else ConnectState.None)
    }

    override fun onResume() {
        super.onResume()
        // Only Connected is pushed here, so the button is correct after returning from elsewhere
        // while a connection stayed up.
        if (ConnectManager.isProviderConnected) {
            updateUi(ConnectState.Connected)
        }
        showCurrentLine()
        showConfigChangedDialog()
        doOnResume(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A connect still in progress reports to this view, which is gone now
        connectSubscription?.unsubscribe()
    }

    override fun onDisplay() {
        super.onDisplay()
        doOnDisplay(this)
    }

    private fun showConfigChangedDialog() {
        // consumeDirty is evaluated first, so the flag is cleared even when not connected, and a
        // change made while disconnected never shows the dialog later.
        if (ConnectManager.consumeDirty() && ConnectManager.isProviderConnected) {
            val ctx = context ?: return
            val dialog = AlertDialog.Builder(ctx)
                .setMessage(R.string.connect_config_changed_dialog)
                .setPositiveButton(
                    R.string.connect_config_changed_dialog_ok
                ) { d, _ ->
                    reconnectPending = true
                    stopVpn()
                    d.dismiss()
                }
                .setNegativeButton(
                    R.string.connect_config_changed_dialog_cancel,
                    null
                )
                .create()
            dialog.show()
        }
    }

    protected fun toggleConnection() {
        if (ConnectManager.isProviderConnected) {
            stopVpn()
        } else {
            requestConnect()
        }
    }

    protected fun requestConnect() {
        // The line check comes before the VIP check, so a user with no line sees the unready
        // message even if their VIP has expired.
        if (!ConnectManager.hasCurrentLine()) {
            showError(getString(R.string.connect_error_unready))
            return
        }

        // VIP-expired users cannot connect
        if (UserSession.getInstance().isLoggedIn
            && UserSession.getInstance().vip > 0
            && !UserSession.getInstance().isVipActive
        ) {
            showError(getString(R.string.connect_error_vip_expire))
            return
        }

        activity?.let {
            // onNext only shows Connecting; Connected comes later through
            // onVpnConnectStateChanged. Every error shows the default retry message.
            connectSubscription = ConnectManager.connect(it)
                .subscribe(
                    { onConnecting() },
                    { e ->
                        when (e) {
                            is IllegalAccessException -> onConnectFailure()
                            else -> onConnectFailure()
                        }
                    }
                )
        }
    }

    private fun stopVpn() {
        ConnectManager.stop()
    }

    protected open fun showError(msg: String) {
        updateUi(ConnectState.VerifyError, msg)
    }

    protected open fun onConnecting() {
        updateUi(ConnectState.Connecting)
    }

    protected open fun onConnected() {
        updateUi(ConnectState.Connected)
        ConfigStore.getInstance().incrementConnectedTime()
        doOnConnected(this)
    }

    /**
     * Callers that pass no message get the generic retry text.
     */
    protected open fun onConnectFailure(msg: String = getString(R.string.error_retry)) {
        showError(msg)
    }

    protected open fun onStopping() {
    }

    protected open fun onDisconnected() {
        updateUi(ConnectState.None)
    }

    /**
     * The text is only filled for VerifyError in this class; other states pass an empty string.
     */
    protected open fun updateUi(status: ConnectState, text: String = "") {
    }

    protected open fun showCurrentLine() {
    }

    /**
     * Entry point for state changes reported from outside this fragment; Idle and Stopped both end
     * in the None state.
     */
    open fun onVpnConnectStateChanged(state: VpnState) {
        when (state) {
            VpnState.Idle -> {
                onDisconnected()
            }
            VpnState.Stopped -> {
                onDisconnected()
                // Runs on both Stopped and Connected, so the sign-in is refreshed after every
                // connect and every stop.
                RemoteConfig.runIfEnabled(true) {
                    userViewModel.autoSign(true)
                }
                if (reconnectPending) {
                    reconnectPending = false
                    // The delayed connect is posted on the animConnect view; if the view is gone
                    // or lacks that id, the flag is already cleared and no reconnect happens.
                    val anim = view?.findViewById<ImageView>(R.id.animConnect)
                    anim?.postDelayed({ requestConnect() }, 500L)
                }
            }
            VpnState.Connecting -> {
                onConnecting()
            }
            VpnState.Connected -> {
                onConnected()
                RemoteConfig.runIfEnabled(true) {
                    userViewModel.autoSign(true)
                }
            }
            VpnState.Stopping -> {
                onStopping()
            }
            else -> {
            }
        }
    }

    open fun onLineChanged(lineName: String) {
        // Read before stopVpn(), because stopping changes isProviderConnected; only a user who
        // was connected is reconnected on the new line, once the stop has been reported.
        val wasConnected = ConnectManager.isProviderConnected
        stopVpn()
        // Redrawn right away, before the stop is reported, so the new line name shows while
        // disconnecting.
        showCurrentLine()
        if (wasConnected) {
            reconnectPending = true
        }
    }

    open fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        showCurrentLine()
    }

    open fun onUserInfoUpdated(name: String) {
        // Reloading the list runs the observer again, which reselects the current line and redraws
        // it.
        linesViewModel.list()
    }

    /**
     * Of these values, this class itself only produces None, VerifyError, Connecting and
     * Connected.
     */
    enum class ConnectState {
        None,
        Verifying,
        VerifyError,
        Connecting,
        Connected,
        Disconnecting,
        Testing
    }
}
