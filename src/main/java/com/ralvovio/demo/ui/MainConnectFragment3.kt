/*
 * Drives the main connect screen: it wires the header buttons, the line pickers and the connect
 * button, and swaps views between the connected and disconnected layouts. RxBus registration runs
 * from onCreate to onDestroy, and the @Subscribe overrides pass bus events on to
 * MainBaseConnectFragment. The connection hooks react by running a shimmer on textStart while
 * connecting, which is stored in the view's tag. They also run a one-second timer that writes the
 * connected duration into textConnectTime. Only timerSubscription and that tag hold state here.
 */
package com.ralvovio.demo.ui

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.VpnState
import rx.functions.Action1
import rx.Observable
import com.ralvovio.demo.R
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.ThemeConstants
import com.ralvovio.demo.getLocationFlag
import com.ralvovio.demo.destroy
import com.ralvovio.demo.pause
import com.ralvovio.demo.prepare
import com.ralvovio.demo.prepareConnected
import com.ralvovio.demo.resume
import com.ralvovio.demo.utils.ChatHelper
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.presentation.bean.User
import com.ralvovio.presentation.remote.RemoteConfig
import com.romainpiel.shimmer.Shimmer
import kotlinx.android.synthetic.main.fragment_main_connect3.*
import org.jetbrains.anko.support.v4.startActivity
import java.util.concurrent.TimeUnit

class MainConnectFragment3 : MainBaseConnectFragment() {

    /**
     * Holds the running one-second interval. startConnectTimer replaces it and stopConnectTimer
     * unsubscribes it, but it is never reset to null.
     */
    private var timerSubscription: Subscription? = null

    companion object Factory {
        fun newInstance(): MainConnectFragment3 {
            return MainConnectFragment3()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_connect3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnMenu.setOnClickListener(MenuClickListener)

        btnConnect.setOnClickListener { toggleConnection() }

        btnSetting.setOnClickListener { startActivity<SettingActivity>() }
        btnNotification.setOnClickListener {
            startActivity<NotificationActivity>()
        }

        textStart.setReflectionColor(resources.getColor(R.color.colorPrimary))

        floating.setOnClickListener {
            ChatHelper.openChat(context)
        }
        // The chat button shows only when RemoteConfig.isCrispEnabled is true.
        floating.visibility = if (RemoteConfig.isCrispEnabled) View.VISIBLE else View.GONE
        // Which header buttons are shown depends on the configured mode
        when (ThemeConstants.DEFAULT_MODE) {
            // Day mode shows the menu and VIP buttons and hides settings, and night mode does the
            // reverse. Any other mode keeps the layout defaults, since the when has no else
            // branch.
            ThemeConstants.MODE_DAY -> {
                btnMenu.visibility = View.VISIBLE
                btnVIP.visibility = View.VISIBLE
                btnSetting.visibility = View.GONE
            }

            ThemeConstants.MODE_NIGHT -> {
                btnMenu.visibility = View.GONE
                btnVIP.visibility = View.GONE
                btnSetting.visibility = View.VISIBLE
            }
        }
        layoutConnectLine.setOnClickListener { startActivity<LineListActivity>() }
        layoutConnectLineOther.setOnClickListener { startActivity<LineListActivity>() }
        btnVIP.setOnClickListener {
            // The store opens from the callback handed to performUserAction, not directly from the
            // click.
            performUserAction(Action1<User> {
                startActivity<StoreActivity>()
            })
        }

        prepare()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because registration spans onCreate to onDestroy, the bus handlers below can fire while
        // the fragment exists even if its view is not yet created.
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        destroy()
    }

    override fun onResume() {
        super.onResume()
        // Restarting here resumes the label after onStop cancelled the timer. Because
        // startConnectTimer unsubscribes first, repeated calls never stack intervals.
        startConnectTimer()
        resume()
    }

    override fun onStop() {
        super.onStop()
        // The timer stops only in onStop, not in onPause, so it keeps ticking while the fragment
        // is paused but still visible.
        stopConnectTimer()
    }

    override fun onPause() {
        super.onPause()
        pause()

    }

    override fun showCurrentLine() {
        super.showCurrentLine()
        // With no current line, the name is blanked and textPremium takes the place of the flag.
        if (ConnectManager.getCurrentLine() == null) {
            textLine.text = ""
            imageFlag.visibility = View.GONE
            textPremium.visibility = View.VISIBLE

        } else {
            ConnectManager.getCurrentLine()?.let {
                textLine.text = it.name
                imageFlag.visibility = View.VISIBLE
                textPremium.visibility = View.GONE

                ImageLoader.loadImage(context, imageFlag, it.getLocationFlag())
            }
        }
    }

    override fun onConnecting() {
        super.onConnecting()
        startShimmer()
        prepareConnected()
    }

    override fun onConnected() {
        super.onConnected()
        stopShimmer()
        startConnectTimer()
    }

    override fun onDisconnected() {
        super.onDisconnected()
        stopConnectTimer()
    }

    // Starts the shimmer on textStart; the running Shimmer is kept in the view's tag
    private fun startShimmer() {
        // The tag doubles as a running flag: a non-null tag means a shimmer is active, so repeated
        // onConnecting calls do not start a second one.
        if (textStart.tag == null) {
            val shimmer = Shimmer().setDuration(1000)
                .setRepeatCount(ObjectAnimator.INFINITE)
            textStart.tag = shimmer
            shimmer.start(textStart)
        }

    }

    // Cancels the shimmer stored in textStart's tag
    private fun stopShimmer() {
        val shimmer = textStart.tag
        if (shimmer != null) {
            (shimmer as Shimmer).let {
                it.cancel()
                // Clearing the tag lets the next startShimmer create a fresh Shimmer.
                textStart.tag = null
            }

        }
    }

    private fun startConnectTimer() {
        // Cancelling first matters because both onResume and onConnected call this method. Without
        // it, each call would leave another interval writing the label.
        timerSubscription?.unsubscribe()
        // No interval is started while the provider is disconnected, so the label keeps whatever
        // updateUi last set.
        if (ConnectManager.isProviderConnected) {
            timerSubscription =
                Observable.interval(1, TimeUnit.SECONDS).onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<Long> {
                        // Ticks are observed on the main thread, and these checks skip the update
                        // once the fragment is detached or the synthetic view is gone.
                        if (activity != null && textConnectTime != null) {
                            // The connected time is divided by 1000 before formatting, so a value
                            // of 3725000 passes 3725 to formatDuration.
                            textConnectTime.text =
                                TrafficFormatter.formatDuration(ConnectManager.getConnectedTime() / 1000)
                        }

                    })
        }
    }

    private fun stopConnectTimer() {
        timerSubscription?.unsubscribe()
    }

    override fun updateUi(status: ConnectState, error: String) {
        super.updateUi(status, error)
        // One flag flips four views together: true shows imageStart and layoutConnectLineOther,
        // and false shows textStart and layoutConnectLine.
        val setConnectedVisibility: (Boolean) -> Unit = {
            imageStart.visibility = if (it) View.VISIBLE else View.GONE
            textStart.visibility = if (it) View.GONE else View.VISIBLE
            layoutConnectLine.visibility = if (it) View.GONE else View.VISIBLE
            layoutConnectLineOther.visibility = if (it) View.VISIBLE else View.GONE
        }
        // The label is blanked for every state. Only Connected sets it to 00:00:00, which the next
        // timer tick then overwrites.
        textConnectTime.text = ""
        when (status) {
            ConnectState.None, ConnectState.Disconnecting -> {
                setConnectedVisibility(false)
            }

            ConnectState.VerifyError -> {
                // A null or empty error shows no Snackbar. Otherwise it stays for 10000 ms, and
                // its confirm action has an empty listener, so tapping it only lets the Snackbar
                // close.
                if (!error.isNullOrEmpty()) {
                    view?.apply {
                        Snackbar.make(this, error, 10000)
                            .setAction(R.string.text_confirm, DismissClickListener)
                            .show()
                    }
                }
                setConnectedVisibility(false)
            }

            ConnectState.Connected -> {
                setConnectedVisibility(true)
                textConnectTime.text = "00:00:00"
            }

            else -> {}
        }
    }

    /**
     * These overrides only attach bus tags to the base class handlers, and they are delivered on
     * the main thread.
     */
    @Subscribe(tags = [Tag("user_info_updated")], thread = EventThread.MAIN_THREAD)
    override fun onUserInfoUpdated(input: String) {
        super.onUserInfoUpdated(input)

    }

    @Subscribe(tags = [Tag("sign_in_status_changed")], thread = EventThread.MAIN_THREAD)
    override fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        // The line name is cleared before the base class handles the sign-in change.
        textLine.text = ""
        super.onSignStatusChanged(status)
    }

    @Subscribe(tags = [Tag("line_changed")], thread = EventThread.MAIN_THREAD)
    override fun onLineChanged(lineName: String) {
        super.onLineChanged(lineName)
    }

    @Subscribe(tags = [Tag("vpn_state_changed")], thread = EventThread.MAIN_THREAD)
    override fun onVpnConnectStateChanged(state: VpnState) {
        super.onVpnConnectStateChanged(state)
    }

    private object MenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // The menu button does not open the drawer itself; it posts DrawerState.Open under the
            // toggle_drawer tag for whichever subscriber listens.
            RxBus.get().post("toggle_drawer", AuthManager.DrawerState.Open)
        }
    }

    private object DismissClickListener : View.OnClickListener {
        override fun onClick(v: View) {

        }
    }
}
