/*
 * Writes proxy and routing choices into the shared preference store, one key per setting, with no
 * reads.
 */
package com.ralvovio.demo

import android.content.Context

fun setForwardIpv6(app: Context, enabled: Boolean) {
    app.defaultDPreference().putBoolean("pref_forward_ipv6", enabled)
}

/**
 * Stored as text, so mode 2 is saved as "2", and readers must parse it back.
 */
fun setRoutingMode(app: Context, mode: Int) {
    app.defaultDPreference().putString("pref_routing_mode", mode.toString())
}

/**
 * Switching per-app proxying also drops any saved "pref_bypass_apps" entry, whichever way the flag
 * is set.
 */
fun setPerAppProxy(app: Context, enabled: Boolean) {
    app.defaultDPreference().putBoolean("pref_per_app_proxy", enabled)
    app.defaultDPreference().remove("pref_bypass_apps")
}

fun setPerAppProxySet(app: Context, apps: Set<String>) {
    app.defaultDPreference().putStringSet("pref_per_app_proxy_set", apps)
}

/**
 * A null array writes nothing and leaves any earlier value; ["a", "b"] is saved as "a,b".
 */
fun setV2rayRoutingDirect(app: Context, list: Array<String>?) {
    list?.let {
        app.defaultDPreference().putString("pref_v2ray_routing_direct", list.joinToString(","))
    }
}
