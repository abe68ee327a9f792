/*
 * Shows the signed-in user's profile, plan and traffic figures and wires the page's buttons to the
 * order list, sign-out, sharing, privacy and traffic reset. A traffic reset runs as a chain: a
 * confirmation dialog, then an order request through the view model, then a loading dialog. The
 * view model's observer closes that loading dialog and opens a purchase dialog for the new order
 * number or shows the error. The plan is read as JSON stored in the session under "tup". RxBus
 * registration covers the whole fragment lifetime, so the sign-in and user-info events reach
 * handlers that forward to the base class.
 */
package com.ralvovio.demo.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.JsonUtils
import com.ralvovio.demo.MathUtils
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.OrderCreateViewModel
import org.jetbrains.anko.internals.AnkoInternals

class MainMineFragment : MainBaseMineFragment() {
    /**
     * Assigned in onViewCreated after the reset button's listener is attached. This is safe only
     * because that listener reads the field when confirm is pressed, not when it is attached.
     */
    private lateinit var resetTrafficOrderViewModel: OrderCreateViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opens the order list with no extras.
        requireView().findViewById<View>(ResourceIds.Id.btnOrder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view1: View) {
                AnkoInternals.internalStartActivity(requireActivity(), OrderListActivity::class.java, emptyArray())
            }
        })

        requireView().findViewById<View>(ResourceIds.Id.btnSignOut).setOnClickListener(
            SignOutClickListener
        )

        requireView().findViewById<View>(ResourceIds.Id.btnShare)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view1: View) {
                    val intent = Intent(getContext(), ShareActivity::class.java)
                    startActivity(intent)
                }
            })

        requireView().findViewById<View>(ResourceIds.Id.btnPrivacy)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view1: View) {
                    // The non-null assertion throws if the fragment is detached when the click
                    // arrives.
                    AppNavigator.openPrivacy(getContext()!!)
                }
            })

        requireView().findViewById<View>(ResourceIds.Id.btnTrafficReset)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view1: View) {
                    // Asks for confirmation before any reset order is created. Cancel closes the
                    // dialog through the shared dismiss listener.
                    MessageDialog.Builder(getContext()!!)
                        .setTitle(ResourceIds.StringIds.user_reset_traffic_remark_title)
                        .setMessage(ResourceIds.StringIds.user_reset_traffic_remark_content)
                        .setNegativeButton(
                            ResourceIds.StringIds.text_cancel,
                            DismissClickListener
                        )
                        .setPositiveButton(
                            ResourceIds.StringIds.text_confirm2,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                    dialogInterface.dismiss()

                                    // Creates an order keyed "reset_price" for the stored plan's
                                    // id. If parsing the stored plan yields null, a null id is
                                    // passed.
                                    resetTrafficOrderViewModel.create(
                                        "reset_price",
                                        JsonUtils.fromJson(
                                            UserSession.getInstance().getString(
                                                "tup",
                                                ""
                                            ), Plan::class.java
                                        )?.id
                                    )

                                    // Shown after the request starts and closed by the observer
                                    // below on any result.
                                    showLoadingDialog()
                                }
                            }).show()
                }
            })


        // Scoped to this fragment, so the same view model is returned while the fragment lives.
        resetTrafficOrderViewModel = ViewModelProviders.of(this)[OrderCreateViewModel::class.java]
        // Registered with this fragment as owner, so results are delivered for the fragment's
        // lifecycle.
        resetTrafficOrderViewModel.observerData(this, object : Observer<Resource<String>> {
            override fun onChanged(resource: Resource<String>) {
                handleResource(resource)
            }

            private fun handleResource(resource: Resource<String>) {
                // Runs for every resource, so a state that is neither Success nor Failure still
                // closes the loading dialog and is otherwise ignored.
                hideLoadingDialog()

                if (resource is Resource.Success) {
                    val result = resource.data
                    if (result != null) {
                        // Requires the host activity to be a ParentActivity; any other host throws
                        // a ClassCastException here.
                        val dialog = PurchaseDialog(getContext() as ParentActivity)
                        // Labels the reset as a pay cycle whose value is the same "reset_price"
                        // key sent with the create request.
                        val payCycle = PayCycle()
                        payCycle.name = getString(ResourceIds.StringIds.user_traffic_reset)
                        payCycle.value = "reset_price"
                        dialog.setOrderNo(result)
                        // Here the stored plan must parse; a null result throws a
                        // NullPointerException before the dialog shows.
                        dialog.showPlanSummary(
                            JsonUtils.fromJson(
                                UserSession.getInstance().getString("tup", ""), Plan::class.java
                            )!!, payCycle
                        )
                        dialog.show()
                    }
                } else if (resource is Resource.Failure) {
                    // A throwable without a message is shown as an empty string.
                    showMessage(
                        resource.throwable.message.let {
                            it ?: ""
                        }
                    )
                }
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy, not with the view callbacks. Events can
        // therefore arrive after onDestroyView.
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /**
     * Declares main-thread delivery for the tagged bus events on this class; the body only
     * forwards to the base handler.
     */
    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("sign_in_status_changed")])
    override fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        super.onSignStatusChanged(status)
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("user_info_updated")])
    override fun onUserInfoUpdated(s: String) {
        super.onUserInfoUpdated(s)
    }

    /**
     * Fills the profile views when logged in. When logged out, only name and email are cleared, so
     * the other views keep their last text.
     */
    override fun showUserInfo() {
        super.showUserInfo()

        if (UserSession.getInstance().isLoggedIn()) {
            // Shows the stored plan's name, or nothing if the plan is absent.
            requireView().findViewById<TextView>(ResourceIds.Id.textVip).text = JsonUtils
                .fromJson(
                    UserSession.getInstance().getString(
                        "tup",
                        ""
                    ), Plan::class.java
                )?.name
            val email: String? = UserSession.getInstance().getEmail()
            // The email stands in for the name only when the email is non-empty and the name is an
            // empty string. For example, name "" with email "a@b" shows "a@b" as the name and
            // hides the email row. A null name makes the comparison false and takes the else
            // branch.
            if (email != null && email.length > 0 && UserSession.getInstance().name?.length == 0) {
                requireView().findViewById<TextView>(ResourceIds.Id.textName)
                    .setText(UserSession.getInstance().getEmail())
                requireView().findViewById<TextView>(ResourceIds.Id.textEmail).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(ResourceIds.Id.textName)
                    .setText(UserSession.getInstance().name)
                requireView().findViewById<TextView>(ResourceIds.Id.textEmail).text = "Email: " + UserSession.getInstance().getEmail()
            }

            ImageLoader.loadLogo(
                getContext(),
                requireView().findViewById<View>(ResourceIds.Id.image) as ImageView,
                UserSession.getInstance().avatar
            )

            // [0] total, [1] used, [2] today
            val trafficStats: LongArray = UserSession.getInstance().getTrafficStats()

            // The indices follow the layout described above: total, used and today.
            requireView().findViewById<TextView>(ResourceIds.Id.textTrafficTotal).text =
                TrafficFormatter.format(trafficStats[0])
            requireView().findViewById<TextView>(ResourceIds.Id.textTrafficUsed).text =
                TrafficFormatter.format(trafficStats[1])
            requireView().findViewById<TextView>(ResourceIds.Id.textTrafficToday).text =
                TrafficFormatter.format(trafficStats[2])
            // Shows used over total, e.g. "used / total" with both formatted.
            requireView().findViewById<TextView>(ResourceIds.Id.textTrafficProgress).text =
                TrafficFormatter.format(trafficStats[1]) + " / " + TrafficFormatter.format(
                    trafficStats[0]
                )
            // Integer percent used*100/total, computed in Long before toInt and then passed
            // through MathUtils.bound. For example, 512 used of 1024 total gives 50. The total
            // first goes through MathUtils.atLeast with 1.
            requireView().findViewById<ProgressBar>(ResourceIds.Id.progressTraffic)
                .setProgress(
                    MathUtils.bound(
                        (trafficStats[1] * 100 / MathUtils.atLeast(
                            trafficStats[0],
                            1.toLong()
                        )).toInt(), 3
                    )
                )
            requireView().findViewById<TextView>(ResourceIds.Id.textMoney).text =
                UserSession.getInstance().moneyText
        } else {
            // Logged-out state resets only name and email.
            requireView().findViewById<TextView>(ResourceIds.Id.textName).text = ""
            requireView().findViewById<TextView>(ResourceIds.Id.textEmail).text = ""
        }
    }

    companion object {
        /**
         * Factory used by the main activity's pager adapter for the third page.
         */
        fun newInstance(): MainMineFragment {
            return MainMineFragment()
        }
    }
}
