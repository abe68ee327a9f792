/*
 * Builds an account screen that wires its buttons: sign-in, contact by email or Telegram, store
 * rating, recharge, orders, password, invite, sign-out, share, privacy, check-in and tickets. It
 * also binds a user-info view model and a check-in view model. Which sections are visible depends
 * on RemoteConfig values and the UserSession login state. refreshVisibility decides this and then
 * hands off to showUserInfo. It runs on resume, on display, on sign-status or user-info callbacks,
 * and after each successful user-info load. A check-in success shows the server message and
 * reloads user info, which then refreshes the views again. Both view models are assigned at the
 * end of onViewCreated, so onDisplay and the check-in click rely on that having already run.
 */
package com.ralvovio.demo.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.R
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.displayCheckInAd
import com.ralvovio.demo.isAppInstalled
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Result
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCheckInViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel
import org.jetbrains.anko.startActivity

/**
 * Left open so subclasses can change refreshVisibility, showUserInfo and the sign-status and
 * user-info callbacks.
 */
open class MainBaseMineFragment : ParentFragment() {

    /**
     * Declared lateinit and assigned in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var checkinViewModel: UserCheckInViewModel
    private lateinit var userInfoViewModel: UserInfoViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Acts only for logged-out users; when a session exists the tap does nothing.
        requireView().findViewById<View>(R.id.btnSign).setOnClickListener {
            if (!UserSession.getInstance().isLoggedIn())
                AppNavigator.openSignIn(context!!)
        }
        //联系方式
        requireView().findViewById<RelativeLayout>(R.id.btnEmail).setOnClickListener {
            val email = RemoteConfig.instance.getContactEmail()
            // ACTION_SENDTO with a mailto: URI limits the targets to apps that handle email
            // addresses.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$email")
            // When no app can take the intent, startActivity throws. The catch then shows the
            // address in a dialog that offers to copy it.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                MessageDialog.Builder(context!!)
                    .setTitle(R.string.dialog_email_title)
                    .setMessage(email)
                    .setPositiveButton(R.string.dialog_email_copy) { di, i ->
                        copyToClipboard(email)
                        di.dismiss()
                    }
                    .setNegativeButton(R.string.text_cancel, null)
                    .show()
            }
        }
        //去应用商店
        requireView().findViewById<RelativeLayout>(R.id.btnRate).setOnClickListener {
            // Opens the store page of this app.
            AppNavigator.rateApp(context!!)
        }
        //充值
        requireView().findViewById<TextView>(R.id.btnExcharge).setOnClickListener {
            requireActivity().startActivity<PayRechargeActivity>()
        }
        //订单
        requireView().findViewById<RelativeLayout>(R.id.btnOrder).setOnClickListener {
            requireActivity().startActivity<OrderListActivity>()
        }

        //加入telegram群组
        requireView().findViewById<RelativeLayout>(R.id.btnTelegram).setOnClickListener {
            // The official Telegram client is tried first and the alternate client second.
            // setPackage pins the intent to whichever one is found.
            val url = RemoteConfig.instance.getTelegramGroup()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (context.isAppInstalled("org.telegram.messenger")) {
                try {
                    intent.setPackage("org.telegram.messenger")
                    context?.startActivity(intent)
                    // Returning after a successful launch skips the error message below. If launch
                    // throws, control falls through to that message.
                    return@setOnClickListener
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (context.isAppInstalled("org.thunderdog.challegram")) {
                try {
                    intent.setPackage("org.thunderdog.challegram")
                    context?.startActivity(intent)
                    return@setOnClickListener
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Reached when neither client is installed or the launch failed. The message appears
            // only when the host context is a ParentActivity.
            if (context is ParentActivity) (context as ParentActivity).showMessageRes(R.string.error_telegram_group)
        }
        //修改密码
        requireView().findViewById<RelativeLayout>(R.id.layoutPassword).setOnClickListener {
            requireActivity().startActivity<UpdatePasswordActivity>()
        }
        //邀请
        requireView().findViewById<RelativeLayout>(R.id.layoutInvite).setOnClickListener {
            requireActivity().startActivity<InviteActivity>()
        }
        //退出
        requireView().findViewById<ImageView>(R.id.btnSignOut).setOnClickListener {
            // No view refresh happens here; the screen changes on the next resume, display or
            // sign-status callback.
            UserSession.getInstance().logout()
        }

        //分享应用
        requireView().findViewById<RelativeLayout>(R.id.btnShare).setOnClickListener {
            startActivity(Intent(context, ShareActivity::class.java))
        }

        //隐私政策
        requireView().findViewById<RelativeLayout>(R.id.btnPrivacy).setOnClickListener {
            AppNavigator.openPrivacy(context!!)
        }

        //签到
        requireView().findViewById<RelativeLayout>(R.id.btnCheckin).setOnClickListener {
            checkinViewModel.checkin()
            // The ad shows as soon as the request is sent, without waiting for the result, which
            // arrives in handleCheckInResult.
            activity?.let { displayCheckInAd(it) }
        }

        //工单
        requireView().findViewById<RelativeLayout>(R.id.layoutTicket).setOnClickListener {
            requireActivity().startActivity<TicketListActivity>()
        }

        // Results are delivered to handleUserInfo while this fragment's lifecycle is active.
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.observerData(this) { handleUserInfo(it) }

        checkinViewModel = ViewModelProviders.of(this).get(UserCheckInViewModel::class.java)
        checkinViewModel.setView(this)
        checkinViewModel.observerData(this) { handleCheckInResult(it) }
    }

    /**
     * Re-evaluated on every resume so that config or login changes made on other screens show up
     * here.
     */
    override fun onResume() {
        super.onResume()
        refreshVisibility()
    }

    override fun onDisplay() {
        super.onDisplay()
        loadUserInfo()
        refreshVisibility()
    }


    /**
     * The result comes back through the observer registered in onViewCreated, not from this call.
     */
    private fun loadUserInfo() {
        userInfoViewModel.info(false)
    }

    /**
     * The contact block hides only when both values are empty. For example, an empty email with a
     * non-empty Telegram group gives btnEmail GONE, btnTelegram VISIBLE and layoutContact VISIBLE.
     */
    protected open fun refreshVisibility() {
        requireView().findViewById<RelativeLayout>(R.id.btnEmail).visibility = if (RemoteConfig.instance.getContactEmail().isNotEmpty()) VISIBLE else GONE
        requireView().findViewById<RelativeLayout>(R.id.btnTelegram).visibility = if (RemoteConfig.instance.getTelegramGroup().isNotEmpty()) VISIBLE else GONE
        requireView().findViewById<ConstraintLayout>(R.id.layoutContact).visibility = if (RemoteConfig.instance.getContactEmail().isEmpty() && RemoteConfig.instance.getTelegramGroup().isEmpty()) GONE else VISIBLE
        if (UserSession.getInstance().isLoggedIn()){
            requireView().findViewById<ImageView>(R.id.btnSignOut).visibility = VISIBLE
            // Check-in stays hidden when remote config disables it, even for a logged-in user.
            requireView().findViewById<RelativeLayout>(R.id.btnCheckin).visibility = if (!RemoteConfig.instance.isCheckinEnabled()) GONE else VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layoutTraffic).visibility = VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutInfo).visibility = VISIBLE
            requireView().findViewById<View>(R.id.itemTraffic).visibility = VISIBLE
            requireView().findViewById<View>(R.id.itemInfo).visibility = VISIBLE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.layoutTraffic).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.layoutInfo).visibility = GONE
            requireView().findViewById<View>(R.id.itemTraffic).visibility = GONE
            requireView().findViewById<View>(R.id.itemInfo).visibility = GONE
        }
        // Called last so that subclass content is filled after the base visibility is settled.
        showUserInfo()
    }

    /** Fills the profile views; MainMineFragment overrides it. */
    protected open fun showUserInfo() {
    }


    open fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        refreshVisibility()
    }

    open fun onUserInfoUpdated(s: String) {
        refreshVisibility()
    }

    protected fun copyToClipboard(message: String) {
        // Requires an attached fragment: with a null context, the cast to ClipboardManager throws.
        val clipboardManager =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", message)
        clipboardManager.setPrimaryClip(clip)
    }

    /**
     * Only Success is acted on; other resource states and null leave the screen unchanged.
     */
    private fun handleUserInfo(resource: Resource<out Response>?) {
        when (resource) {
            is Resource.Success -> {
                refreshVisibility()
            }
        }
    }


    private fun handleCheckInResult(resource: Resource<out Result>?) {
        when (resource) {
            is Resource.Success -> {
                // A null result or message skips the toast, but user info is still reloaded.
                resource.data?.msg?.let {
                    showMessage(it)
                }
                // The reload's success goes through handleUserInfo, which calls refreshVisibility,
                // so the screen reflects the check-in.
                userInfoViewModel.info(false)
            }
        }
    }
}
