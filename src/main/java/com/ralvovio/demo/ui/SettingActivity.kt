/*
 * Hosts a legacy PreferenceFragment that mirrors settings held by ConfigStore and ConnectManager
 * into preference widgets and writes user changes back. onCreate inflates the preference XML, sets
 * each widget's checked state or selected index from the stored value, then attaches click or
 * change listeners that push new values back. The routing list converts between list index and
 * RouteMode through the same four-element array in both directions, so the two arrays must keep
 * the same order. A VersionViewModel scoped to the host activity loads the latest version on
 * click, and VersionCheckObserver compares it with the installed version code. While the fragment
 * is started it also listens to the default SharedPreferences and copies the UDP flag into
 * defaultDPreference().
 */
package com.ralvovio.demo.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.SwitchPreference
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.RouteMode
import com.ralvovio.demo.AndroidUtils
import com.ralvovio.demo.ConfigStore
import com.ralvovio.demo.R
import com.ralvovio.demo.defaultDPreference
import com.ralvovio.demo.utils.UpdateHelper
import com.ralvovio.presentation.bean.Version
import com.ralvovio.presentation.remote.VersionViewModel
import com.ralvovio.presentation.vm.Resource
import com.v2ray.ang.util.V2RayUtils
import org.jetbrains.anko.startActivity

class SettingActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
    }

    /**
     * The keys passed to findPreference must match those in R.xml.pref_settings_, and each lazy
     * lookup is cast to a non-null type, so a missing key or a different widget type throws on
     * first access.
     */
    class SettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        val perAppProxy by lazy { findPreference("pref_per_app_proxy") as Preference }
        val dayNightMode by lazy { findPreference("pref_day_night") as SwitchPreference }
        val routingMode by lazy { findPreference("pref_routing_mode") as ListPreference }
        val forwardIpv6 by lazy { findPreference("pref_forward_ipv6") as CheckBoxPreference }
        val forwardUDP by lazy { findPreference("pref_forward_udp") as CheckBoxPreference }
        val version by lazy { findPreference("pref_version") }

        /**
         * Assigned at the end of onCreate; the version click listener reads it only on a later
         * click, by which time it is set.
         */
        private lateinit var versionViewModel: VersionViewModel

        private fun isVpnServiceRunning() = V2RayUtils.isServiceRunning(activity, "com.v2ray.ang.service.V2RayVpnService")

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_settings_)
            perAppProxy.setOnPreferenceClickListener {
                if (isVpnServiceRunning()) {
                    V2RayUtils.stopV2Ray(activity)
                }
                startActivity<ProxyAppActivity>()
                true
            }

            dayNightMode.setSummaryOn(R.string.setting_day_night_enable)
            dayNightMode.setSummaryOff(R.string.setting_day_night_disabled)
            // The switch shows on only for MODE_NIGHT_YES, so any other stored mode appears as
            // off.
            dayNightMode.isChecked = ConfigStore.getInstance().dayNightMode == AppCompatDelegate.MODE_NIGHT_YES
            dayNightMode.setOnPreferenceClickListener {
                // Preference.performClick toggles a two-state preference before calling this
                // listener, so isChecked already holds the new state.
                ConfigStore.getInstance().dayNightMode = if (dayNightMode.isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
                true
            }

            // Selects the entry whose position in this array matches the current route mode, for
            // example BYPASS_CHN gives index 2; RoutingModeListener parses the entry value back
            // into an index, so entry values must be these indexes.
            routingMode.setValueIndex(arrayOf(RouteMode.ALL, RouteMode.BYPASS_LAN, RouteMode.BYPASS_CHN, RouteMode.BYPASS_LAN_CHN).indexOf(ConnectManager.routeMode))
            routingMode.onPreferenceChangeListener = RoutingModeListener

            forwardIpv6.isChecked = ConnectManager.isIpv6
            forwardIpv6.setOnPreferenceClickListener {
                // As with the day/night switch, the checkbox has already toggled, so the new value
                // is forwarded.
                ConnectManager.setIpv6(forwardIpv6.isChecked)
                true
            }

            forwardUDP.isChecked = ConnectManager.isUdp
            forwardUDP.setOnPreferenceClickListener {
                // The same flag is also copied to defaultDPreference() by
                // onSharedPreferenceChanged when the stored value changes.
                ConnectManager.setUdp(forwardUDP.isChecked)
                true
            }

            version.summary = "1.0.3.11.2.6"
            version.setOnPreferenceClickListener {
                versionViewModel.loadVersion()
                true
            }

            (activity as ParentActivity).let { activity ->
                versionViewModel = ViewModelProviders.of(activity).get(VersionViewModel::class.java)
                // ViewModelProviders.of(activity) scopes the view model to the host, so the
                // fragment and the activity share one instance.
                versionViewModel.callback = activity
                versionViewModel.observe(activity, VersionCheckObserver(activity))
            }
        }

        override fun onStart() {
            super.onStart()
            // Registering here and unregistering in onStop keeps the listener active only while
            // the fragment is started.
            PreferenceManager.getDefaultSharedPreferences(activity)
                .registerOnSharedPreferenceChangeListener(this)
        }

        override fun onStop() {
            super.onStop()
            PreferenceManager.getDefaultSharedPreferences(activity)
                .unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            when (key) {
                "pref_forward_udp" -> {
                    // Copies the UDP flag into defaultDPreference() under the same key.
                    val enabled = sharedPreferences.getBoolean(key, false)
                    // key cannot be null here because it matched the literal above; the false
                    // default applies only when the entry is absent.
                    activity.defaultDPreference().putBoolean(key!!, enabled)
                }
            }
        }

        object RoutingModeListener : Preference.OnPreferenceChangeListener {
            /**
             * Returning true lets the ListPreference store the new value; the RouteMode update
             * runs as a side effect through also.
             */
            override fun onPreferenceChange(preference: Preference?, newValue: Any?) = true.also {
                // newValue is the chosen entry value and must be a numeric string, for example "3"
                // selects BYPASS_LAN_CHN; a non-numeric value throws NumberFormatException.
                val index = newValue.toString().toInt()
                ConnectManager.setRouteMode(arrayOf(RouteMode.ALL, RouteMode.BYPASS_LAN, RouteMode.BYPASS_CHN, RouteMode.BYPASS_LAN_CHN)[index])
            }
        }

        class VersionCheckObserver(private val activity: ParentActivity) : Observer<Resource<Version>> {
            override fun onChanged(resource: Resource<Version>?) {
                onResource(resource)
            }

            fun onResource(resource: Resource<Version>?) {
                // Only a successful result with non-null data is acted on; every other state is
                // ignored.
                when (resource) {
                    is Resource.Success ->
                        resource.data?.let { version ->
                            if (version.code > AndroidUtils.getVersionCode()) {
                                UpdateHelper.checkUpdate(activity)
                            } else {
                                activity.showMessageRes(R.string.version_newest)
                            }
                        }
                    else -> {
                    }
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

}
