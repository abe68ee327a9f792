/*
 * Persists connection preferences in a DataStore named _connect_config, with every property
 * reading or writing its own key on each access; booleans default to false and the app list to
 * empty.
 */
package com.ralvovio.connect

import com.ralvovio.demo.DataStore

object ConnectConfig {
    private val store = DataStore("_connect_config")

    /**
     * The getter matches the stored string against each RouteMode value and falls back to
     * BYPASS_LAN_CHN when nothing matches or nothing is stored.
     */
    var route: RouteMode
        get() = store.getString("key_route").let { routeValue ->
            RouteMode.values().firstOrNull { it.value == routeValue } ?: RouteMode.BYPASS_LAN_CHN
        }
        set(value) =
            store.put("key_route", value.value)

    var isIpv6: Boolean
        get() = store.getBoolean("key_ipv6", false)
        set(value) =
            store.put("key_ipv6", value)
    var isUdp: Boolean
        get() = store.getBoolean("key_udp", false)
        set(value) =
            store.put("key_udp", value)

    var isProxyApp: Boolean
        get() = store.getBoolean("key_proxy_app", false)
        set(value) =
            store.put("key_proxy_app", value)

    var proxyAppList: String
        get() = store.getString("key_proxy_app_list", "") ?: ""
        set(list) =
            store.put("key_proxy_app_list", list)

    /**
     * The array is stored as a set, so duplicate entries collapse on write.
     */
    var routingDirect: Array<String>?
        get() = store.getStringSet("key_routing_direct")?.toTypedArray()
        set(value) =
            store.put(
                "key_routing_direct",
                value?.toSet())
}
