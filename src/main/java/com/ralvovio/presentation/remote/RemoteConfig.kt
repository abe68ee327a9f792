/*
 * Keeps remote-driven settings in a private key-value store and refreshes them over the network.
 * fetchHosts downloads a host list from two encoded addresses, probes each entry's latency, and
 * caches the first reachable entry on disk as the config host. fetchConfig stores every field of a
 * fetched Config, including the host list under "_hl", and posts "remote_config_changed".
 * resolveHost, probeHosts and refreshHosts probe that stored list and save the winner as the base
 * URL, posting "host_changed". Getters read the store on each call and return their defaults until
 * the matching fetch has written a value.
 */
package com.ralvovio.presentation.remote

import com.hwangjr.rxbus.RxBus
import com.ralvovio.common.cache.DiskCache
import com.ralvovio.connect.ConnectManager
import rx.functions.Action0
import com.ralvovio.demo.AndroidUtils
import com.ralvovio.demo.AppKeeper
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.Callback
import kotlin.text.Charsets
import com.ralvovio.demo.DataStore
import com.ralvovio.demo.DebugLog
import com.ralvovio.demo.FeatureFlags
import okhttp3.OkHttpClient
import okhttp3.Response
import com.ralvovio.demo.IOUtils
import rx.android.schedulers.AndroidSchedulers
import com.ralvovio.demo.JsonUtils
import com.ralvovio.demo.LatencyProbe
import com.ralvovio.demo.Md5Util
import rx.Observable
import okhttp3.Request
import rx.schedulers.Schedulers
import com.ralvovio.demo.Secrets
import com.ralvovio.demo.StringUtils
import rx.Subscriber
import com.ralvovio.demo.SystemConfigManager
import com.ralvovio.demo.XorHexCodec
import com.ralvovio.presentation.bean.Config
import com.ralvovio.presentation.entity.HostEntity
import java.io.IOException
import java.net.URL

object RemoteConfig {

    /**
     * Exposes the object itself as a plain static field for Java callers.
     */
    @JvmField
    val instance: RemoteConfig = this

    /**
     * Stays null until the first getPrefs call creates the store, which is then reused.
     */
    private var prefs: DataStore? = null
    /**
     * Both values are decoded once, when the object is first accessed, and each is fetched by
     * fetchHostList.
     */
    private val host1 = Secrets.decrypt("2E232D9B83B2273B864B5EBCF5A2DC3D6A31D88988F7C255BA2F76E3E90FE3CF387412B823BF9CFD8DF5251128360C2BD35E185E38")
    private val host2 = Secrets.decrypt("2E231855EFB0618C025A5AAFAC94481140170AFF89F99E75AE440D36EAD093E872C65DBC52C152219F59AFE859E15A5327")

    private fun getPrefs(): DataStore {
        if (prefs == null) {
            prefs = DataStore("_remote_config")
        }
        return prefs!!
    }

    // Keys are stored as MD5 hashes; string values are stored encoded.
    private fun getString(key: String, default: String?): String? = Secrets.encryptForUrl(getPrefs().getString(Md5Util.encode(key), null)) ?: default

    private fun putString(key: String, value: String?) = getPrefs().writeString(Md5Util.encode(key), Secrets.encrypt(value))

    /**
     * Never yields null: a null default becomes 0, which is passed as the fallback to getLong, and
     * the long is narrowed with toInt.
     */
    private fun getInteger(key: String, default: Int?): Int? = getPrefs().getLong(Md5Util.encode(key), (default ?: 0).toLong()).toInt()

    private fun putInteger(key: String, value: Int?) = getPrefs().writeInt(Md5Util.encode(key), value)

    private fun getBoolean(key: String, default: Boolean?): Boolean? = getPrefs().getBoolean(Md5Util.encode(key), default ?: false)

    private fun putBoolean(key: String, value: Boolean?) = getPrefs().writeBoolean(Md5Util.encode(key), value)

    /**
     * Becomes true once fetchHostList has parsed and stored a non-empty host list.
     */
    fun isInitialized(): Boolean = getBoolean("_in", false)!!

    /**
     * Tries the downloaded host list first and falls back to a locally built list only if that
     * pipeline errors.
     */
    fun fetchHosts(): Observable<HostEntity> {
        val checkLocal: Observable<HostEntity> = applyHostPipeline(fetchHostList()).retry(2)

        val local = "".split(",").map { HostEntity(it) }
        val checkOther: Observable<HostEntity> = applyHostPipeline(Observable.just(local)).retry(2)
        // applyHostPipeline already resumes upstream errors with the cached host, so retry and
        // this fallback only see errors raised in its doOnNext steps.
        return checkLocal.onErrorResumeNext { checkOther }
    }

    /**
     * Starts one latency probe per host and merges them, so the first probe to emit a non-negative
     * delay wins, which is not necessarily the lowest delay. take(1) then unsubscribes the others.
     * If every probe fails, the stream completes empty, nothing is cached and no event is posted.
     */
    private fun applyHostPipeline(hosts: Observable<List<HostEntity>>) = hosts
        .map { list ->
            list.map { item -> item.probeDelay() }.toTypedArray()
        }
        .flatMap { items -> Observable.merge(items) }
        .filter { host -> host.delay >= 0 }
        .take(1)
        .onErrorResumeNext(Observable.just(getCachedHost()))
        .doOnNext { DiskCache(AppKeeper.getInstance().context).put("_rch", it) }
        .doOnNext { DebugLog.debugDefault("rcm crh success") }
        .doOnNext { RxBus.get().post("remote_config_changed", "") }

    /**
     * Probe failures are turned into -1 so one unreachable host cannot error the merged stream.
     * The receiver's delay is mutated and the same entity is emitted.
     */
    private fun HostEntity.probeDelay(): Observable<HostEntity> {
        return LatencyProbe.probeLatency(host, 1)
            .onErrorReturn { -1 }
            .map {
                delay = it
                DebugLog.debugDefault("tcp $host $it")
                this
            }
    }

    private fun defaultHost() = HostEntity("https://fallback.example/")

    /**
     * Builds a new DiskCache on every call and reads "_rch", falling back to defaultHost when
     * nothing is cached.
     */
    private fun getCachedHost() = DiskCache(AppKeeper.getInstance().context).get("_rch", HostEntity::class.java) ?: defaultHost()

    fun getConfigHost(): String = getCachedHost().host

    /**
     * mergeDelayError lets one address fail without stopping the other. The first non-empty text
     * is parsed, and an empty parse is turned into an error so callers resume with the cached
     * host. On success the list JSON is stored under "_rhl" and "_in" is set.
     */
    private fun fetchHostList(): Observable<List<HostEntity>> = Observable.mergeDelayError(
        fetchUrlText(host1),
        fetchUrlText(host2)
    ).filter { !it.isNullOrEmpty() }
        .take(1)
        .map { s -> JsonUtils.parseList(s, HostEntity::class.java) }
        .flatMap { if (!StringUtils.isEmpty(it)) Observable.just(it) else Observable.error(NullPointerException()) }
        .doOnNext { putString("_rhl", JsonUtils.toJson(it)) }
        .doOnNext { putBoolean("_in", true) }

    /**
     * Uses a new client per call and an asynchronous enqueue. Only a 200 response with a non-empty
     * body emits the decoded text; any other status or an empty body ends in a
     * NullPointerException error. The subscription is not wired to cancel the call.
     */
    private fun fetchUrlText(url: String?) = Observable.create<String> { subscriber ->
        OkHttpClient.Builder()
            .build()
            .newCall(
                Request.Builder()
                    .url(url)
                    .get()
                    .build()
            )
            .enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    subscriber.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        if (response.code() == 200) {
                            val body = response.body()!!.string()
                            if (!body.isNullOrEmpty()) {
                                subscriber.onNext(XorHexCodec.decryptHexToString(body))
                                subscriber.onCompleted()
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        subscriber.onError(e)
                        return
                    }
                    subscriber.onError(NullPointerException())
                }
            })
    }

    /**
     * Returns the stored "_h" value, or the default when it is missing or empty.
     */
    fun getBaseUrl(): String = StringUtils.noEmpty(getString("_h", "https://main.example/")!!, "https://main.example/")

    private fun setBaseUrl(value: String) = putString("_h", value)

    fun getRecaptchaUrl() = "${getBaseUrl()}/reCAPTCHA.html"

    fun getGeetestUrl() = "${getBaseUrl()}/geetest/geetest.html"

    /**
     * The stored value is a comma-joined list, so "a,b" comes back as two entries.
     */
    private fun getHostList(): List<String>? = getString("_hl", "")?.split(",")

    private fun setHostList(value: List<String>?) = putString("_hl", value?.joinToString(","))

    private fun setTarget(value: Int?) = putInteger("target", value)

    fun target() = getInteger("target", 0)
    /**
     * Same value as target().
     */
    val paymentMode get() = target()

    fun getContactEmail() = getString("email", "") ?: ""
    private fun setEmail(value: String?) = putString("email", value)

    fun getTelegramGroup() = getString("tg", "") ?: ""
    private fun setTg(value: String?) = putString("tg", value)

    /**
     * Falls back to the FeatureFlags default when nothing has been stored.
     */
    fun isCodeRegisterRequired() = getBoolean("code_r", FeatureFlags.USER_REGISTE_REQUEST_CODE) ?: FeatureFlags.USER_REGISTE_REQUEST_CODE
    private fun setCodeRegister(value: Boolean?) = putBoolean("code_r", value)

    private fun setCodeLogin(value: Boolean?) = putBoolean("code_l", value)

    fun getSignUpCaptcha() = getInteger("captcha_r", 1) ?: 1
    private fun setCaptchaRegister(value: Int?) = putInteger("captcha_r", value)

    fun getSignInCaptcha() = getInteger("captcha_l", 0) ?: 1
    private fun setCaptchaLogin(value: Int?) = putInteger("captcha_l", value)

    fun getCheckInCaptcha() = getInteger("captcha_c", 1) ?: 1
    private fun setCaptchaCheckin(value: Int?) = putInteger("captcha_c", value)

    fun getNoticeMode() = getInteger("notice", 1) ?: 1
    private fun setNotice(value: Int?) = putInteger("notice", value)

    /**
     * True only for a stored value of exactly 1, so 2 reads as disabled.
     */
    fun isCheckinEnabled() = (getInteger("checkin", 1) ?: 1) == 1
    private fun setCheckin(value: Int?) = putInteger("checkin", value)

    /**
     * Parses the stored JSON and uses a default-constructed PaymentConfig when parsing yields
     * null.
     */
    val paymentConfig: Config.PaymentConfig get() = JsonUtils.fromJson(getString("pay_config", ""), Config.PaymentConfig::class.java) ?: Config.PaymentConfig()
    private fun setPaymentConfig(value: Config.PaymentConfig?) = putString("pay_config", JsonUtils.toJson(value))

    /**
     * The default pattern's first group captures the leading run before the first '#', '|', '+' or
     * whitespace character; for example "HK|01" gives "HK".
     */
    fun getRegionPattern(): String = StringUtils.noEmpty(getString("line_loc_regex", "")
        ?: "(^[^#|\\s+]*)[#|\\s+]", "(^[^#|\\s+]*)[#|\\s+]")

    private fun setLineLocationRegex(value: String?) = putString("line_loc_regex", value)

    fun isHideRegion(): Boolean = getBoolean("line_exclude_loc", true) ?: true

    private fun setLineExcludeLoc(value: Boolean) = putBoolean("line_exclude_loc", value)

    /**
     * Needs both a positive flag and at least one non-empty link. With flag 1 and a stored link of
     * ",," the filtered list is empty, so the result is false.
     */
    fun isLoginless() = (getInteger("loginless", 0) ?: 0) > 0 && !getLoginlessLink().isNullOrEmpty()
    private fun setLoginless(value: Int?) = putInteger("loginless", value)

    private fun setLoginlessLink(value: String?) = putString("loginlessLink", value)

    fun getLoginlessLink() = getString("loginlessLink", "")?.split(",")?.filter { it.isNotEmpty() }

    private fun setMalioPlans(value: Int?) = putInteger("malio_plans", value)

    /**
     * Derived only from crispWebsiteId being non-empty.
     */
    val isCrispEnabled: Boolean get() = crispWebsiteId.isNotEmpty()

    val crispWebsiteId: String get() = getString("crispKey", "") ?: ""
    private fun setCrispKey(value: String?) = putString("crispKey", value)

    /**
     * retry(2) resubscribes after a failure, allowing up to three attempts in total.
     */
    private fun fetchRemoteConfigSource(): Observable<Config> = RemoteDataSource.fetchConfig()
        .retry(2)

    // Persists every field of the fetched config before passing it on.
    fun fetchConfig(): Observable<Config> = fetchRemoteConfigSource()
        .map { body ->
            setHostList(body?.hosts)
            ConnectManager.setRoutingDirect(body?.hosts?.map { "domain:" + it.replace("https://", "").replace("http://", "").removeSuffix("/") }?.toTypedArray())
            ConnectManager.setAclUrl(body?.aclUrl)
            setTarget(body?.target)
            setEmail(body?.email)
            setTg(body?.tg)
            setCrispKey(body?.crisp)
            // Stored as true only when the field equals 1; a null body or any other value stores
            // false.
            setCodeRegister(body?.codeRegister == 1)
            setCodeLogin(body?.codeLogin == 1)
            setCaptchaRegister(body?.captchaRegister)
            setCaptchaLogin(body?.captchaLogin)
            setCaptchaCheckin(body?.captchaCheckin)
            setNotice(body?.notice)
            setCheckin(body?.checkin)
            setLineLocationRegex(body?.lineLocationRegex)
            setLineExcludeLoc(body?.lineExcludeLoc == 1)
            setLoginless(body?.loginless)
            setLoginlessLink(body?.loginlessLink)
            setPaymentConfig(body?.paymentConfig)
            setMalioPlans(body?.malioPlans)
            // Read back by isAdSwitchOn.
            putInteger("ad_switch", body?.adSwitch)
            body
        }
        .doOnNext { RxBus.get().post("remote_config_changed", "") }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * A single stored host is used directly without probing; any other list size is probed.
     */
    fun resolveHost(): Observable<String> = if (getHostList()?.size == 1) {
        Observable.just(getHostList()?.get(0)!!)
            .doOnNext { DebugLog.debugDefault("rcm h success") }
            .doOnNext { setBaseUrl(it) }
            .doOnNext { RxBus.get().post("host_changed", it) }
    } else {
        probeHosts(getHostList())
    }

    /**
     * Keeps the first host whose probe reports a non-negative delay. If every probe fails, the
     * stream completes empty and nothing is saved. The default base URL is used only when the
     * stream errors.
     */
    private fun probeHosts(list: List<String>?) = Observable.from(list)
        .flatMap { address ->
            LatencyProbe.probeLatency(address, 1)
                .onErrorReturn { -1 }
                .map { delay ->
                    HostEntity().apply {
                        this.delay = delay
                        this.host = address
                        DebugLog.debugDefault("ch $address $delay")
                    }
                }
        }
        .filter { it.delay >= 0 }
        .take(1)
        .map { it.host }
        .onErrorResumeNext(Observable.just("https://main.example/"))
        .doOnNext { DebugLog.debugDefault("rcm h success") }
        .doOnNext { setBaseUrl(it) }
        .doOnNext {
            RxBus.get().post("host_changed", it)
        }

    /**
     * Counts calls made while the network is available in "_tot". With hostRetry 3, the first two
     * calls return false and the third resets the counter, starts refreshHosts and returns true.
     * Without network the counter is left unchanged.
     */
    fun retry(success: Action0?): Boolean {
        if (AndroidUtils.isNetworkAvailable()) {
            putInteger("_tot", (getInteger("_tot", 0) ?: 0) + 1)
            if ((getInteger("_tot", 0) ?: 0) >= SystemConfigManager.instance.hostRetry) {
                putInteger("_tot", 0)
                RemoteConfig.refreshHosts(success = success)
                return true
            }
        }
        return false
    }

    /**
     * Skips the current base URL unless force is set. success runs from onNext, so it runs at most
     * once because of take(1), and not at all if every probe fails or no candidates remain.
     */
    fun refreshHosts(force: Boolean = false, success: Action0? = null) {
        val list = getHostList()
        Observable.from(list)
            .filter { force || it != getBaseUrl() }
            .toList()
            .flatMap { probeHosts(it) }
            .subscribe({ success?.call() }, { it.printStackTrace() })
    }

    /**
     * Emits a Config parsed from the bundled JSON asset; a missing asset or a read failure goes to
     * onError.
     */
    object LocalConfigLoader : Observable.OnSubscribe<Config> {

        override fun call(subscriber: Subscriber<in Config>) {
            loadFromAssets(subscriber)
        }

        private fun loadFromAssets(subscriber: Subscriber<in Config>) {
            try {
                subscriber.onNext(JsonUtils.fromJson(IOUtils.readString(AppKeeper.getInstance().context.assets.open("pluto/config.json"), "UTF-8"), Config::class.java))
                subscriber.onCompleted()
                DebugLog.debugDefault("Remote Config load from assets. ")
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    object UrlListFetchFunction {

        /**
         * Reads the whole response on the subscribing thread and splits it into lines.
         */
        fun fetchUrlList(url: String): Observable<List<String>> = Observable.create { subscriber ->
            try {
                subscriber.onNext(URL(url).readBytes().toString(Charsets.UTF_8).lines())
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /** Where the per-app proxy list is fetched from; the code's two addresses stay the defaults, a test points it at 127.0.0.1. */
    var proxyListUrls = listOf(
        "https://gitee.com/example-team/androidpackagenamelist/raw/master/proxy.txt",
        "https://raw.githubusercontent.com/example-user/androidpackagenamelist/master/proxy.txt")

    /**
     * Needs at least two entries in proxyListUrls. Emits up to two lists, one per address as each
     * arrives, and delays any error until the other fetch has finished.
     */
    fun fetchProxyLists(): Observable<List<String>> {
        val giteeUrl = proxyListUrls[0]
        val githubUrl = proxyListUrls[1]
        return Observable.mergeDelayError(
            UrlListFetchFunction.fetchUrlList(giteeUrl),
            UrlListFetchFunction.fetchUrlList(githubUrl)
        )
            .observeOn(AndroidSchedulers.mainThread(), true)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Always returns true.
     */
    fun shouldLoadLines(): Boolean = true

    fun runIfEnabled(enabled: Boolean, block: () -> Unit) {
        if (enabled) block()
    }

    fun isAdSwitchOn() = getInteger("ad_switch", 0) == 1

    /**
     * Host part of the base URL, for example "main.example" for the default, or "" when it cannot
     * be parsed.
     */
    fun getDomain(): String = HttpUrl.parse(getBaseUrl())?.host() ?: ""
}
