/*
 * Hosts the main screen's left navigation drawer and keeps its header and menu in step with the
 * signed-in user's session. onCreate sets the layout and registers with RxBus, and onInitView then
 * wires the header buttons, the drawer menu items and the check-in ViewModel's observer.
 * refreshDrawerState is the single place that repaints the drawer from UserSession and
 * RemoteConfig. It runs on every resume, on a user-info change and on a sign-in status event.
 * RxBus events can also open or close the drawer, and back presses close an open drawer before
 * anything else.
 */
package com.ralvovio.demo.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.ConfigStore
import com.ralvovio.demo.MathUtils
import com.ralvovio.demo.R
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.displayCheckInAd
import com.ralvovio.demo.doOnUpdateNavigate
import com.ralvovio.demo.intToString
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCheckInViewModel

import kotlinx.android.synthetic.main.activity_main_new_drawer.*

import org.jetbrains.anko.startActivity

class MainDrawerActivity : MainBaseActivity() {

    /**
     * Assigned in onInitView, so performCheckin must not run before that or the lateinit access
     * throws.
     */
    private lateinit var checkinViewModel: UserCheckInViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new_drawer)
        // Registering lets the @Subscribe methods below receive tagged events; onDestroy
        // unregisters the same instance.
        RxBus.get().register(this)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        findNavHeaderView<View>(R.id.btnSign)?.setOnClickListener {
            // For a signed-in user the sign button does nothing on click.
            if (!UserSession.getInstance().isLoggedIn) {
                AppNavigator.openSignIn(this)
            }
        }
        findNavHeaderView<View>(R.id.actionSetting)?.setOnClickListener { startActivity<SettingActivity>() }
        findNavHeaderView<View>(R.id.actionDayNight)?.apply {
            // The selected state mirrors the stored mode, because DayNightToggle decides which
            // mode to write by reading isSelected.
            isSelected = ConfigStore.getInstance().getDayNightMode() == AppCompatDelegate.MODE_NIGHT_YES
        }
        findNavHeaderView<View>(R.id.actionDayNight)?.setOnClickListener(DayNightToggle)
        findNavHeaderView<View>(R.id.actionShare)?.setOnClickListener { startActivity<ShareActivity>() }
        findNavHeaderView<View>(R.id.btnExcharge)?.setOnClickListener { startActivity<PayRechargeActivity>() }
        findNavHeaderView<View>(R.id.layoutTicket)?.setOnClickListener { startActivity<TicketListActivity>() }
        findNavHeaderView<View>(R.id.layoutPassword)?.setOnClickListener { startActivity<UpdatePasswordActivity>() }
        findNavHeaderView<View>(R.id.btnOrder)?.setOnClickListener { startActivity<OrderListActivity>() }
        findNavHeaderView<View>(R.id.btnCheckin)?.setOnClickListener { performCheckin() }
        findNavHeaderView<View>(R.id.layoutInvite)?.setOnClickListener { startActivity<InviteActivity>() }
        // A null tint list keeps each menu icon's own colours.
        leftNavigate.itemIconTintList = null
        // Each menu action is wrapped so the drawer closes before the action runs.
        leftNavigate.menu.findItem(R.id.actionEmail).setOnMenuItemClickListener(createMenuItemListener({ mail() }))
        leftNavigate.menu.findItem(R.id.actionTelegram).setOnMenuItemClickListener(createMenuItemListener({ openTelegram() }))
        leftNavigate.menu.findItem(R.id.actionExit).setOnMenuItemClickListener(createMenuItemListener(LogoutAction))

        // ViewModelProviders.of(this) scopes the ViewModel to this activity, so it outlives
        // configuration changes.
        checkinViewModel = ViewModelProviders.of(this).get(UserCheckInViewModel::class.java)
        checkinViewModel.setView(this)
        checkinViewModel.run {
            // Only Success is handled: the server message is shown when present, then the user
            // info is requested again. Other Resource states are ignored.
            observerData(this@MainDrawerActivity, Observer {
            when (it) {
                is Resource.Success -> {
                    it.data?.msg?.let {
                        showMessage(it)
                    }
                    requestUserInfo(false)
                }
            }
        })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Repainting on every resume makes the drawer current after returning from sign-in,
        // settings or payment screens.
        refreshDrawerState()
    }

    /**
     * Returns null when no fragment sits in fragmentConnect; a fragment there must be a
     * MainConnectFragment3, or the cast fails.
     */
    private val connectFragment: ParentFragment? get() {
        return if (supportFragmentManager.findFragmentById(R.id.fragmentConnect) == null) {
            return null
        } else {
            supportFragmentManager.findFragmentById(R.id.fragmentConnect) as MainConnectFragment3
        }
    }

    // Views of the navigation drawer's header
    fun <T : View> findNavHeaderView(id: Int): T? {
        // Returns null when the header is absent or the id is not in it. The caller's type
        // argument must match the view's real class.
        return getNavHeader()?.findViewById(id)
    }

    private fun getNavHeader(): View? {
        // Only the first header view, at index 0, is ever used.
        return leftNavigate.getHeaderView(0)
    }

    private fun createMenuItemListener(action: (MenuItem) -> Unit): MenuItem.OnMenuItemClickListener {
        // Defaults to closing the drawer before the action runs.
        return createMenuItemListener(action, true)
    }

    private fun createMenuItemListener(action: (MenuItem) -> Unit, closeDrawer: Boolean): MenuItem.OnMenuItemClickListener {
        return MenuItem.OnMenuItemClickListener {
            if (closeDrawer) {
                layoutDrawer.closeDrawer(GravityCompat.START)
            }
            action.invoke(it)
            // Returning true marks the click as consumed.
            return@OnMenuItemClickListener true
        }
    }

    private fun refreshDrawerState() {
        if (UserSession.getInstance().isLoggedIn) {
            leftNavigate.menu.findItem(R.id.actionExit).isVisible = true
            findNavHeaderView<View>(R.id.layoutTraffic)?.visibility = View.VISIBLE
            findNavHeaderView<View>(R.id.itemTraffic)?.visibility = View.VISIBLE
            findNavHeaderView<View>(R.id.layoutUser)?.visibility = View.VISIBLE
            // Even for a signed-in user, the check-in button appears only when remote config
            // enables check-in.
            findNavHeaderView<View>(R.id.btnCheckin)?.visibility = if (RemoteConfig.instance.isCheckinEnabled()) View.VISIBLE else View.GONE
            findNavHeaderView<TextView>(R.id.textName)?.text = UserSession.getInstance().name
            // The email line is hidden when no email is set, but its text is still written below,
            // so it would read "Email: " followed by the empty value.
            findNavHeaderView<TextView>(R.id.textEmail)?.visibility = if (UserSession.getInstance().getEmail().isNullOrEmpty()) View.GONE else View.VISIBLE
            findNavHeaderView<TextView>(R.id.textEmail)?.text = "Email: ${UserSession.getInstance().getEmail()}"
            findNavHeaderView<TextView>(R.id.textVip)?.text = getString(R.string.user_vip_level_format, intToString())
            findNavHeaderView<TextView>(R.id.textVipExpireDate)?.text = UserSession.getInstance().vipExpireText
            findNavHeaderView<TextView>(R.id.textMoney)?.text = UserSession.getInstance().moneyText
            ImageLoader.loadLogo(this, findNavHeaderView<ImageView>(R.id.image), UserSession.getInstance().avatar)

            // The three slots are used as total, used and today, matching the labels they fill.
            val trafficStats = UserSession.getInstance().getTrafficStats()
            findNavHeaderView<TextView>(R.id.textTrafficTotal)?.text = TrafficFormatter.format(trafficStats[0])
            findNavHeaderView<TextView>(R.id.textTrafficUsed)?.text = TrafficFormatter.format(trafficStats[1])
            findNavHeaderView<TextView>(R.id.textTrafficToday)?.text = TrafficFormatter.format(trafficStats[2])
            findNavHeaderView<TextView>(R.id.textTrafficProgress)?.text = "${TrafficFormatter.format(trafficStats[1])} / ${TrafficFormatter.format(trafficStats[0])}"
            // The percentage is used*100 divided by total, with the total floored at 1 to avoid
            // dividing by zero. For example, 250 used of 1000 gives 25, and 0 of 0 gives 0 / 1 =
            // 0. The result then passes through MathUtils.limit with 3.
            findNavHeaderView<ProgressBar>(R.id.progressTraffic)?.progress = MathUtils.limit((trafficStats[1] * 100 / MathUtils.max(trafficStats[0], 1L)).toInt(), 3)
        } else {
            // When signed out, the exit item and the user and traffic blocks are hidden. Name and
            // email are cleared, and the email view stays visible but empty.
            leftNavigate.menu.findItem(R.id.actionExit).isVisible = false
            findNavHeaderView<View>(R.id.layoutTraffic)?.visibility = View.GONE
            findNavHeaderView<View>(R.id.itemTraffic)?.visibility = View.GONE
            findNavHeaderView<View>(R.id.layoutUser)?.visibility = View.GONE
            findNavHeaderView<TextView>(R.id.textName)?.text = ""
            findNavHeaderView<TextView>(R.id.textEmail)?.visibility = View.VISIBLE
            findNavHeaderView<TextView>(R.id.textEmail)?.text = ""
        }
        // These two items are set for both session states and appear only when remote config
        // supplies a non-empty value.
        leftNavigate.menu.findItem(R.id.actionEmail).isVisible = RemoteConfig.instance.getContactEmail().isNotEmpty()
        leftNavigate.menu.findItem(R.id.actionTelegram).isVisible = RemoteConfig.instance.getTelegramGroup().isNotEmpty()
        doOnUpdateNavigate()
    }

    private fun performCheckin() {
        // The ad is shown straight after the request is sent, without waiting; the result arrives
        // through the observer set up in onInitView.
        checkinViewModel.checkin()
        displayCheckInAd(this)
    }

    private fun mail() {
        RemoteConfig.instance.getContactEmail().also { mail ->
            try {
                startActivity(
                    Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:$mail"))
                )
            } catch (ex: Exception) {
                MessageDialog.Builder(this)
                    .setTitle(R.string.dialog_email_title)
                    .setMessage(mail)
                    .setPositiveButton(R.string.dialog_email_copy, DialogInterface.OnClickListener { dialog, _ ->
                        TrafficFormatter.copyToClipboard(this, mail)
                        dialog.dismiss()
                    })
                    .setNegativeButton(R.string.text_cancel, null)
                    .show()
            }
        }
    }

    private fun openTelegram() {
        AppNavigator.openTelegram(this)
    }

    /**
     * A singleton that implements the function type, so it can be passed to createMenuItemListener
     * like the lambdas. The menu item is ignored and only the session is logged out.
     */
    private object LogoutAction : (MenuItem) -> Unit {
        fun logout(item: MenuItem) {
            UserSession.getInstance().logout()
        }

        override fun invoke(item: MenuItem) {
            logout(item)
        }
    }

    override fun onUserInfoChanged() {
        super.onUserInfoChanged()
        // Keeps the drawer in step whenever the base activity reports new user info.
        refreshDrawerState()
    }

    /**
     * Delivered on the main thread for "sign_in_status_changed". The base handling runs first,
     * then the drawer is repainted for the new state.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [ Tag("sign_in_status_changed") ])
    override fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        super.onSignStatusChanged(status)
        refreshDrawerState()
    }

    /**
     * The override exists so the "sign_in_request" subscription is declared here; it only
     * delegates to the base class.
     */
    @Subscribe(tags = [Tag("sign_in_request")], thread = EventThread.MAIN_THREAD)
    override fun onSignRequest(email: String) {
        super.onSignRequest(email)
    }

    /**
     * Handles "toggle_drawer" on the main thread. Open opens the drawer and, for a signed-in user,
     * asks for fresh user info; every other state closes it.
     */
    @Subscribe(tags = [Tag("toggle_drawer")], thread = EventThread.MAIN_THREAD)
    fun onRequestedToggleDrawer(toggle: AuthManager.DrawerState) {
        layoutDrawer.run {
            when (toggle) {
                AuthManager.DrawerState.Open -> {
                    openDrawer(GravityCompat.START)
                    if (UserSession.getInstance().isLoggedIn) {
                        requestUserInfo()
                    }
                }
                else -> {
                    closeDrawer(GravityCompat.START)
                }
            }
        }
    }

    /**
     * The current fragment is always the connect fragment, or null when none is attached.
     */
    override fun getCurrentFragment(): ParentFragment? {
        return connectFragment
    }

    override fun handleBackPress(): Boolean {
        // An open drawer consumes the back press by closing; only a closed drawer lets the base
        // class handle it.
        if (layoutDrawer.isDrawerOpen(GravityCompat.START)) {
            layoutDrawer.closeDrawer(GravityCompat.START)
            return true
        }
        return super.handleBackPress()
    }

    /**
     * Writes the mode opposite to the current selection, then flips the selection. A selected
     * (night) view therefore stores MODE_NIGHT_NO and becomes unselected.
     */
    private object DayNightToggle : View.OnClickListener {
        override fun onClick(v: View) {
            ConfigStore.getInstance().setDayNightMode(if (v.isSelected) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES)
            v.isSelected = !v.isSelected
        }
    }

}
