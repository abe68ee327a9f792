/*
 * Persists the signed-in user's profile, cookies, subscription link, VIP state and traffic figures
 * in a key-value DataStore named "_user", under short keys such as "lg", "cie" and "tds". One
 * process-wide instance comes from getInstance, and constructing it first compares the stored app
 * version, wiping the user store when the previous version is below 103030. login saves the
 * cookies and raises the "lg" flag; after that the save methods accept data, and each returns
 * without writing while the flag is unset. Logging out clears the whole store and the WebView
 * cookies, and both sign-in and sign-out post a "sign_in_status_changed" event on RxBus.
 */
package com.ralvovio.demo

import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.hwangjr.rxbus.RxBus
import com.ralvovio.presentation.bean.SubLink
import com.ralvovio.presentation.bean.User
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UserSession private constructor() {

    /**
     * Declared above the init block so it is already initialized when migrateStoredVersion clears
     * it.
     */
    private val dataStore = DataStore("_user")

    init {
        current = this
        migrateStoredVersion()
    }

    /**
     * Kept in its own "_uc" store so that clearing the user store on logout does not lose the
     * recorded version.
     */
    private object VersionStore : NamedStore("_uc") {
        /**
         * Returns the version saved by the previous run, or 0 on first run, and then records the
         * current versionCode.
         */
        fun updateVersion(): Int {
            return getInt("___version", 0).also {
                putInt("___version", AndroidUtils.versionCode)
            }
        }
    }

    fun getString(key: String, defaultValue: String): String {
        return dataStore.getString(key, defaultValue) ?: defaultValue
    }

    private fun putString(key: String, value: String?) {
        dataStore.putString(key, value)
    }

    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return dataStore.getBoolean(key, defaultValue)
    }

    private fun putBoolean(key: String, value: Boolean) {
        dataStore.putBoolean(key, value)
    }

    private fun getLong(key: String, defaultValue: Long): Long {
        return dataStore.getLong(key, defaultValue)
    }

    private fun putLong(key: String, value: Long) {
        dataStore.putLong(key, value)
    }

    private fun getInt(key: String, defaultValue: Int): Int {
        return dataStore.getInt(key, defaultValue)
    }

    private fun putInt(key: String, value: Int) {
        dataStore.putInt(key, value)
    }

    /**
     * Stores the session cookies, then sets the login flag.
     */
    fun login(list: List<String>?) {
        // Cookies are written before the flag is raised; saveCookies would skip them because
        // isLoggedIn is still false at this point.
        setCookies(list)
        markLoggedIn()
    }

    private fun markLoggedIn() {
        setLoggedIn()
        loggedIn = true
    }

    /**
     * Besides setting the flag it notifies listeners with the User status, so any caller of login
     * triggers one event.
     */
    private fun setLoggedIn() {
        loggedIn = true
        putBoolean("lg", true)
        RxBus.get().post("sign_in_status_changed", AuthManager.SignInStatus.User)
    }

    /**
     * Traffic figures are divided by 1024 before storing; upload and download are truncated
     * separately, so 1536 each gives 1 + 1 = 2, not 3, and the third figure is always 0 here.
     */
    fun saveUser(user: User) {
        if (!isLoggedIn) return
        setId(user.id)
        setName(user.username)
        setEmail(user.email)
        setAvatar(user.avatar)
        setMoney(user.money)
        setVip(user.vipId)
        setVipExpireTime(user.vipExpireTime)
        putTrafficStats(
            user.totalTraffic / 1024,
            user.uploadTraffic / 1024 + user.downloadTraffic / 1024,
            0
        )
    }

    /**
     * A null plan leaves the previously saved plan in place rather than clearing it.
     */
    fun savePlan(plan: Any?) {
        if (!isLoggedIn) return
        if (plan != null) {
            putPlan(plan)
        }
    }

    fun savePlanResetDays(resetDays: String?) {
        if (!isLoggedIn) return
        setPlanResetDays(resetDays)
    }

    fun saveSubLink(link: SubLink?) {
        if (!isLoggedIn) return
        setSubLink(link)
    }

    private fun saveCookies(cookies: List<String>?) {
        if (!isLoggedIn) return
        setCookies(cookies)
    }

    val channel: String
        get() = ChannelSource.current.channel

    fun getCookies(): List<String>? {
        return JSON.parseArray(getString("cie", ""), String::class.java)
    }

    fun setCookies(list: List<String>?) {
        putString("cie", JSON.toJSONString(list))
    }

    /**
     * Appends ";" after every cookie, so ["a=1", "b=2"] becomes "a=1;b=2;", and no stored cookies
     * give an empty header.
     */
    fun getCookieHeader(): String {
        val csb = StringBuilder()
        val list = getCookies()
        list?.forEach {
            csb.append(it).append(";")
        }
        return csb.toString()
    }

    fun getSubLink(): SubLink? {
        // A missing value parses "{}" into a SubLink with default fields; any parse failure
        // returns null instead of throwing.
        return try {
            JSON.parseObject(getString("_sl", "{}"), SubLink::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun setSubLink(link: SubLink?) {
        putString("_sl", JSON.toJSONString(link))
    }

    val id: String
        get() = getString("id", "")

    private fun setId(id: String) {
        putString("id", id)
    }

    val name: String
        get() = getString("name", "")

    private fun setName(name: String?) {
        putString("name", name)
    }

    fun getEmail(): String =
        getString("eml", "")

    fun setEmail(email: String?) {
        putString("eml", email)
    }

    val avatar: String
        get() = getString("ava", "")

    private fun setAvatar(avatar: String?) {
        putString("ava", avatar)
    }

    val vip: Int
        get() = getInt("vip", 0)

    /**
     * Unlike the save methods, the public setters here and below write even when no user is signed
     * in.
     */
    fun setVip(vip: Int) {
        putInt("vip", vip)
    }

    val moneyText: String
        get() {
            val money = getString("money", "0.00").toDouble()
            // Rounds half-up to two decimals, e.g. 1.005 stored as a double may
            // print 1.00 or 1.01.
            return BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        }

    fun setMoney(money: String?) {
        putString("money", money)
    }

    private fun putPlan(plan: Any) {
        putString("tup", JsonUtils.toJson(plan))
    }

    val planResetDays: String
        get() = getString("plan_reset_days", "0")

    fun setPlanResetDays(resetDays: String?) {
        putString("plan_reset_days", resetDays)
    }

    /**
     * Nothing stored reads as time 0, and setVipExpireTime(null) stores -1; both are in the past,
     * so isVipActive is false.
     */
    val vipExpireTime: Date
        get() = Date(getLong("vot", 0))

    fun setVipExpireTime(vipExpire: Date?) {
        putLong("vot", vipExpire?.time ?: -1)
    }

    /**
     * Formats the expiry as, for example, "1970-01-01 08:00:00" for time 0 when the device time
     * zone is UTC+8.
     */
    val vipExpireText: String
        get() {
            val vipExpire = vipExpireTime
            return SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINA
            ).format(vipExpire)
        }
    val isVipActive: Boolean get() = vip > 0 && vipExpireTime.after(Date())

    /**
     * 流量统计信息，存储格式为 "a,b,c"
     */
    fun getTrafficStats(): LongArray {
        // Stored as "total,today,todayDown"; "1024,2,0" gives [1024, 2, 0], while a missing value
        // or any count of parts other than three gives all zeros.
        val traffic = getString("tds", "")
        if (TextUtils.isEmpty(traffic)) {
            return longArrayOf(0, 0, 0)
        }
        val split = traffic.split(",")
        if (split.size != 3) {
            return longArrayOf(0, 0, 0)
        }
        return longArrayOf(split[0].toLong(), split[1].toLong(), split[2].toLong())
    }

    private fun putTrafficStats(total: Long?, today: Long?, todayDown: Long?) {
        putString("tds", "$total,$today,$todayDown")
    }

    fun hasVip(): Boolean {
        return vip > 0
    }

    /**
     * Reads the persisted "lg" flag on every access, so it turns false as soon as logout clears
     * the store.
     */
    val isLoggedIn get() = getBoolean("lg", false)

    /**
     * Renamed for the JVM because the property getter above already compiles to isLoggedIn().
     */
    @JvmName("isLoggedInNow")
    fun isLoggedIn(): Boolean = isLoggedIn

    /**
     * Creates a WebView, so it has to run on the UI thread; the two removals report through the
     * logging callbacks, session cookies first.
     */
    fun clearCookies() {
        val cm = CookieManager.getInstance()
        CookieManager.setAcceptFileSchemeCookies(true)
        cm.setAcceptCookie(true)
        cm.setAcceptThirdPartyCookies(WebView(AppKeeper.getInstance().context), true)
        cm.removeSessionCookies(ClearScCallback)
        cm.removeAllCookies(ClearAcCallback)
    }

    /**
     * Clearing the store also drops "lg", so the user counts as signed out from here on; error -1
     * posts the Error status and any other value posts None.
     */
    private fun logoutInternal(error: Int) {
        DebugLog.debugDefault("logout")
        dataStore.clear()
        clearCookies()
        loggedIn = false
        val status: AuthManager.SignInStatus =
            if (error == -1) AuthManager.SignInStatus.Error else AuthManager.SignInStatus.None
        RxBus.get().post("sign_in_status_changed", status)
    }

    fun logout() {
        logoutInternal(0)
    }

    fun logoutOnError() {
        logoutInternal(-1)
    }

    private fun migrateStoredVersion() {
        // The version is recorded before the check, so the wipe happens only on the first launch
        // after upgrading from a version below 103030.
        val storedVersionCode: Int = VersionStore.updateVersion()
        if (storedVersionCode < 103030) {
            dataStore.clear()
        }
    }

    companion object {

        /**
         * Also assigned in the constructor, so any instance created counts as the shared one.
         */
        private var current: UserSession? = null

        private var loggedIn: Boolean = false

        /**
         * JvmName gives Java callers getSharedInstance() beside getInstance(); both return the
         * same object.
         */
        val instance: UserSession
            @JvmStatic @JvmName("getSharedInstance") get() = getInstance()

        /**
         * Creates the session on the first call, which runs the version migration, and returns the
         * cached one afterwards.
         */
        @JvmStatic
        fun getInstance(): UserSession {
            if (current == null) {
                return UserSession().also {
                    current = it
                }
            } else {
                return current!!
            }
        }
    }
}
