/*
 * Reads ad and connection settings stored as text in a DataStore named "_system_config", opened on
 * first use. Flags are stored as numbers where 1 means on, counts as decimal text, and multi-part
 * values as comma-separated lists read by index, with a fallback when the key is missing or the
 * list is too short. Every AdsKey shares one layout: element 0 is the on/off flag, element 1
 * completes the ad unit id, and element 2 is an integer. A shared instance is created lazily
 * through SystemConfigFactory.
 */
package com.ralvovio.demo

import javax.inject.Inject

class SystemConfigManager @Inject constructor() {

    /**
     * Created on first access through store, so constructing the manager does not open the
     * DataStore.
     */
    private var storeInstance: DataStore? = null
    private val store: DataStore
        get() {
            if (storeInstance == null) {
                storeInstance = DataStore("_system_config")
            }
            return storeInstance!!
        }

    /**
     * 广告是否只从外网加载
     */
    val isAdsLoadedOnlyExternal: Boolean
        get() = getBooleanValue("adsLoadedOnlyExternal", false)

    /**
     * The three getters split one "adsConnectedConfig" list: with "3,500" the first is 3, the
     * second 500, and the third falls back to 5 because the list has only two elements.
     */
    val adsConnectedFirst: Int
        get() = getConfigIntAt("adsConnectedConfig", 0, 10)
    val adsConnectedSecond: Int
        get() = getConfigIntAt("adsConnectedConfig", 1, 1000)
    val adsConnectedThird: Int
        get() = getConfigIntAt("adsConnectedConfig", 2, 5)

    val adsViewRefreshHz: Int
        get() = store.getString("adsViewRefreshHz", "0")!!.toInt()

    val hostRetry: Int get() = store.getString("hostRetry", "1")?.toInt() ?: 1

    private fun getAdsValues(ads: AdsKey): List<String>? {
        return getConfigList(ads.key)
    }

    /**
     * Only a first element of exactly "1" means enabled, so "0,..." or "yes,..." is off; a missing
     * key yields defaultValue, and a null default counts as true.
     */
    fun isAdsEnabled(ads: AdsKey, defaultValue: Boolean? = true): Boolean {
        return if (getAdsValues(ads) != null) {
            val list = getAdsValues(ads)
            if (list?.get(0) == "1") true else false
        } else {
            defaultValue ?: true
        }
    }

    /**
     * With a stored list "1,abc" the result is the text before "~" in the constant followed by
     * "abc"; a list without a second element throws inside the try and returns defaultValue, or ""
     * when that is null.
     */
    fun getAdsUnitId(ads: AdsKey, defaultValue: String?): String {
        return if (getAdsValues(ads) != null) {
            try {
                "ca-app-pub-8888888888888888~8888888888".split("~")[0] + getAdsValues(ads)?.get(1)
            } catch (e: Exception) {
                defaultValue ?: ""
            }
        } else {
            defaultValue ?: ""
        }
    }

    /**
     * Parses the third list element as an Int; a missing key gives defaultValue, and a null
     * default gives 1.
     */
    fun getAdsIntValue(ads: AdsKey, defaultValue: Int? = 1): Int {
        return if (getAdsValues(ads) != null) {
            if (getAdsValues(ads)?.get(2) != null) {
                getAdsValues(ads)?.get(2)!!.toInt()
            } else {
                defaultValue ?: 1
            }
        } else {
            defaultValue ?: 1
        }
    }

    /**
     * The default is written as "1" or "0" so it goes through the same parse as a stored value;
     * only a value of 1 reads as true.
     */
    private fun getBooleanValue(key: String, defaultValue: Boolean?): Boolean {
        return store.getString(key, if (defaultValue == true) "1" else "0")!!.toInt() == 1
    }

    private fun getConfigList(key: String): List<String>? {
        return store.getString(key)?.split(",")
    }

    /**
     * Index is zero-based and must be below the list size, otherwise the default is returned
     * rather than reading out of range.
     */
    private fun getConfigIntAt(key: String, index: Int, defaultValue: Int): Int {
        val values: List<String>? = getConfigList(key)
        val result: Int
        if (values != null && values.size > index) {
            result = values[index].toInt()
        } else {
            result = defaultValue
        }
        return result
    }

    companion object {
        /**
         * lazy with its default synchronized mode calls the factory once and then always returns
         * the same manager.
         */
        val instance: SystemConfigManager by lazy(SystemConfigFactory.instance)

        /**
         * Each key names a comma-separated list in the store laid out as flag, unit-id suffix,
         * integer.
         */
        enum class AdsKey(val key: String) {
            BannerConnect("adsBannerConnect"),
            BannerLines("adsBannerLines"),
            NativeConnect("adsNativeConnect"),
            NativeConnectTest("adsNativeConnectTest"),
            NativeLines("adsNativeLines"),
            InitializedConnect("adsInitializedConnect"),
            InitializedSplash("adsInitializedSplash"),
            Incentive("adsIncentive"),
        }
    }


}
