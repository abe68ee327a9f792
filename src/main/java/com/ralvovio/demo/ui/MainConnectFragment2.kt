/*
 * Shows the connect screen. Its buttons open settings, the line list or chat, or toggle the
 * connection. RxBus events and connection callbacks go to handlers in the base fragment and feed
 * into updateUi, which sets the connect button image and the status text. The bus is registered in
 * onViewCreated and unregistered in onDestroyView, which also empties the view cache. A single
 * pulsing animator is kept while connecting and released once connected.
 */
package com.ralvovio.demo.ui

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.VpnState
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.destroy
import com.ralvovio.demo.pause
import com.ralvovio.demo.prepare
import com.ralvovio.demo.prepareConnected
import com.ralvovio.demo.resume
import com.ralvovio.demo.utils.ChatHelper
import com.ralvovio.presentation.remote.RemoteConfig
import kotlinx.android.synthetic.main.fragment_main_connect2.*
import org.jetbrains.anko.startActivity

class MainConnectFragment2 : MainBaseConnectFragment() {

  companion object

  private var connectAnimator: ObjectAnimator? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(ResourceIds.Layout.fragment_main_connect2, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    btnSetting.setOnClickListener {
      // The settings screen receives the current provider connection flag under the "isRunning"
      // extra.
      activity?.startActivity<SettingActivity>("isRunning" to ConnectManager.isProviderConnected)
    }
    btnLine.setOnClickListener {
      activity?.startActivity<LineListActivity>()
    }
    btnConnect.setOnClickListener { toggleConnection() }

    floating.setOnClickListener {
      ChatHelper.openChat(context)
    }
    // GONE hides the chat button and also removes it from the layout whenever the remote flag is
    // false.
    floating.visibility = if (RemoteConfig.isCrispEnabled) View.VISIBLE else View.GONE

    prepare()
    // Registered while the view exists, paired with the unregister in onDestroyView, since the
    // handlers write to the view.
    RxBus.get().register(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    destroy()
  }

  override fun onResume() {
    super.onResume()
    resume()
  }

  override fun onPause() {
    super.onPause()
    pause()
  }

  override fun onConnecting() {
    super.onConnecting()
    startConnectAnimation()
    // The animation starts before prepareConnected runs. The null check in startConnectAnimation
    // prevents a second animator if this is called again.
    prepareConnected()
  }

  override fun onConnected() {
    super.onConnected()
    stopConnectAnimation()
  }

  /**
   * Each handler runs on the main thread and only receives posts whose tag matches. Most handlers
   * just forward the event to the base class.
   */
  @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("user_info_updated")])
  override fun onUserInfoUpdated(result: String) {
    super.onUserInfoUpdated(result)
  }

  @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("sign_in_status_changed")])
  override fun onSignStatusChanged(status:AuthManager.SignInStatus) {
    // The line label is emptied before the base handler runs, so text set by that handler is not
    // overwritten here.
    textLine.text = ""
    super.onSignStatusChanged(status)
  }

  @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("line_changed")])
  override fun onLineChanged(line: String) {
    super.onLineChanged(line)
  }

  @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("vpn_state_changed")])
  override fun onVpnConnectStateChanged(state: VpnState) {
    super.onVpnConnectStateChanged(state)
  }


  // Shows the connect indicator and starts its pulsing alpha animation once
  private fun startConnectAnimation() {
    animConnect.visibility = ImageView.VISIBLE
    // The null check keeps repeated onConnecting calls from stacking animators; only one pulse
    // runs until stopConnectAnimation clears it.
    if (connectAnimator == null) {
      // Alpha goes 0 to 0.5 to 1 over 2000 ms. With REVERSE and INFINITE repeats it then fades
      // back to 0, a 4 s cycle that lasts until cancel.
      connectAnimator = ObjectAnimator.ofFloat(animConnect, "alpha", 0f, 0.5f, 1f)
      connectAnimator?.repeatMode = ObjectAnimator.REVERSE
      connectAnimator?.repeatCount = ObjectAnimator.INFINITE
      connectAnimator?.duration = 2000
      connectAnimator?.start()
    }
  }

  // Hides the connect indicator and stops its animation
  private fun stopConnectAnimation() {
    animConnect.visibility = ImageView.GONE
    connectAnimator?.cancel()
    // Clearing the field lets the next startConnectAnimation build a new animator.
    connectAnimator = null
  }

  override fun showCurrentLine() {
    super.showCurrentLine()
    // The returned line is discarded. The label is taken from currentLineName.
    ConnectManager.getCurrentLine()
    textLine.text = ConnectManager.currentLineName
  }

  override fun updateUi(state: ConnectState, message: String) {
    super.updateUi(state, message)
    // States not listed here leave the button image and status text as they are.
    when (state) {

      ConnectState.Verifying -> {
        textStatus.setText(ResourceIds.StringIds.connect_status_request_secret)
      }
      ConnectState.Connecting -> {
        textStatus?.setText(ResourceIds.StringIds.connect_status_start)
      }
      ConnectState.Connected -> {
        btnConnect.setImageResource(ResourceIds.Drawable2.ic_logo_connect_enable)
        // Shows the connected string, a dash, then the current line's name, for example
        // "Connected-Tokyo".
        textStatus.text = "${getString(ResourceIds.StringIds.connect_status_connected)}-${ConnectManager.getCurrentLine()?.name}"
      }
      ConnectState.Disconnecting, ConnectState.None -> {
        btnConnect.setImageResource(ResourceIds.Drawable2.ic_logo_connect_disable)
        textStatus.text = getString(ResourceIds.StringIds.connection_not_connected)
      }
      ConnectState.VerifyError -> {
        btnConnect.setImageResource(ResourceIds.Drawable2.ic_logo_connect_disable)
        // The failure string is formatted with the message as its argument.
        textStatus?.text = getString(
            ResourceIds.StringIds.connect_status_request_secret_failure,
            message ?: getString(ResourceIds.StringIds.error_retry)
        )
      }
      else -> {
      }
    }
  }


  /**
   * Maps view ids to looked-up views. It is created on first use.
   */
  private var viewCache : HashMap<Int, View?> ?= null

  override fun findCachedView(id: Int): View? {
    if(viewCache == null){
      viewCache = HashMap()
    }
    var view = viewCache!![id]
    if(view == null){
      // Without a root view the method returns null and caches nothing. A cached null still counts
      // as a miss, so the lookup runs again next time.
      val rootView = getView() ?: return null
      view = rootView.findViewById(id)
      viewCache!![id] = view
    }
    return view
  }

  override fun clearViewCache(){
    // Called from onDestroyView so views from a destroyed hierarchy are never returned after the
    // view is recreated.
    viewCache?.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    RxBus.get().unregister(this)
    clearViewCache()
  }


}
