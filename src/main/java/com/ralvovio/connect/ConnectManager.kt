/*
 * Serves as the app's entry point for VPN connections. Setters write straight into ConnectConfig
 * and raise a dirty flag that consumeDirty reads and clears. Line queries, connecting and pings go
 * to the VpnController registered through setConnectProvider. Connecting runs in two stages:
 * connect starts the controller at once if VPN consent exists, otherwise the Activity result must
 * be passed to handleVpnPermissionResult.
 */
package com.ralvovio.connect

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.SystemClock
import rx.android.schedulers.AndroidSchedulers
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.DebugLog
import rx.Observable
import rx.schedulers.Schedulers
import com.ralvovio.demo.getName

object ConnectManager {

    /**
     * 获取配置上下文，通常是 Application 上下文。
     * @return 上下文，如果未初始化则返回 null。
     */
    private val appContext: Context?
        get() = AppKeeper.getInstance().context

    /**
     * Null until setConnectProvider runs; every forwarding call uses ?. and is skipped while it is
     * null.
     */
    private var connectProvider: VpnController? = null
    /**
     * Set by every setter below except setRoutingDirect, which changes config without marking it
     * dirty.
     */
    private var dirty = false

    /**
     * 设置连接服务的实例。
     */
    fun setConnectProvider(connectProvider: VpnController) {
        this.connectProvider = connectProvider
    }

    /**
     * ACL 地址。
     */
    private var aclUrl: String? = null


    val routeMode: RouteMode
        get() = ConnectConfig.route

    fun setRouteMode(mode: RouteMode) {
        ConnectConfig.route = mode
        dirty = true
    }

    val isIpv6: Boolean
        get() = ConnectConfig.isIpv6

    fun setIpv6(enable: Boolean) {
        ConnectConfig.isIpv6 = enable
        dirty = true
    }

    val isUdp: Boolean
        get() = ConnectConfig.isUdp

    fun setUdp(enable: Boolean) {
        ConnectConfig.isUdp = enable
        dirty = true
    }

    val isProxyApp: Boolean
        get() = ConnectConfig.isProxyApp

    fun setProxyApp(enable: Boolean) {
        ConnectConfig.isProxyApp = enable
        dirty = true
    }

    val splitTunnelApps: String?
        get() = ConnectConfig.proxyAppList

    fun setSplitTunnelApps(apps: String) {
        ConnectConfig.proxyAppList = apps
        dirty = true
    }

    fun setRoutingDirect(domains: Array<String>?) {
        ConnectConfig.routingDirect = domains
    }

    /**
     * 判断和重置脏标记，用于检测配置是否改变。
     */
    fun consumeDirty(): Boolean {
        // Reads then clears, so only the first call after a change returns true.
        val result = dirty
        dirty = false
        return result
    }

    /**
     * 设置分流应用。
     * @param apps 选择的应用。
     */
    fun saveSelectedApps(apps: MutableList<AppInfo>?) {
        if (apps == null) {
            return
        }

        // Appends this app's own package to the caller's list in place, so it always ends up in
        // the joined string.
        apps.add(AppInfo(appContext?.packageManager, appContext?.applicationInfo, appContext?.packageName))

        // Joins names with newlines, e.g. a.b and c.d plus own package x.y give the three names on
        // three lines.
        val sb = StringBuilder()
        val size = apps.size
        for (i in 0..<size) {
            val appInfo = apps.get(i)
            if (i > 0) {
                sb.append("\n")
            }
            sb.append(appInfo.getPackageName())
        }
        // An unchanged selection returns early without raising the dirty flag; order counts, so
        // the same apps reordered count as a change.
        if (sb.toString() == splitTunnelApps) {
            return
        }

        setSplitTunnelApps(sb.toString())
    }

    /**
     * 加载包含互联网权限的应用列表。
     * @return 包含互联网权限的应用列表。
     */
    fun loadInternetApps(): Observable<MutableList<AppInfo>> {
        // Emits one list after all matches are mapped; with no context the list is empty.
        return this.loadInternetPackages().map<AppInfo> { info: PackageInfo? ->
            AppInfo(
                appContext?.packageManager,
                info!!.applicationInfo,
                info.packageName
            )
        }.toList()
    }

    private fun loadInternetPackages(): Observable<PackageInfo?> {
        // Keeps only packages other than this app that request android.permission.INTERNET; a
        // missing context yields an empty stream.
        return Observable.just<Boolean?>(appContext != null)
            .filter { flag -> flag }
            .flatMap { _ ->
                Observable
                    .from<PackageInfo?>(appContext?.packageManager?.getInstalledPackages(PackageManager.GET_PERMISSIONS))
            }.filter { info ->
                info!!.packageName != appContext?.packageName && !info.requestedPermissions.isNullOrEmpty() && info.requestedPermissions!!.toList()
                    .contains("android.permission.INTERNET")
            }
    }

    /**
     * 设置 ACL 地址。
     */
    fun setAclUrl(url: String?) {
        aclUrl = url
    }

    /**
     * 获取当前连接节点的名称。
     */
    val currentLineName: String?
        get() = VpnManager.lineName

    /**
     * 获取当前连接节点的名称，如果为空则返回空字符串。
     */
    val currentLineNameOrEmpty: String
        get() {
            val name = this.currentLineName
            return name ?: ""
        }

    /**
     * 获取当前连接节点。
     */
    fun getCurrentLine(): Line? {
        return VpnManager.line
    }

    /**
     * 判断是否有当前连接节点。
     */
    fun hasCurrentLine(): Boolean {
        return this.getCurrentLine() != null
    }

    /**
     * 设置当前连接节点。
     */
    fun setCurrentLine(line: Line?) {
        VpnManager.line = line
    }

    /**
     * 获取连接节点列表。
     */
    fun getLines(): List<Line> {
        return VpnManager.lines
    }

    /**
     * 添加一个连接节点。
     */
    fun addLine(line: Line) {
        VpnManager.addLine(line)
    }

    /**
     * 清空连接节点列表。
     */
    fun clearLines() {
        VpnManager.clearLines()
    }

    /**
     * 获取连接节点数量。
     */
    val lineCount: Int
        get() = VpnManager.connectedCount

    /**
     * 查询子源。
     * @param sub 子源列表。
     * @return 包含连接节点的 Observable。
     */
    fun queryLines(vararg sub: PageSource?): Observable<List<Line>>? {
        // Returns null with no controller. Each kept line is added to VpnManager, and the whole
        // VpnManager list is returned, not just this batch; nothing here clears it first, so call
        // clearLines to replace lines.
        return connectProvider?.findLines(sub.toList())?.map { lines ->
            // 过滤掉空名称以及剩余流量、过期时间的提示节点
            for (line in lines.filter { line -> line.getName().isNotEmpty() && !line.name.contains("剩余流量") && !line.name.contains("过期时间") }) {
                addLine(line)
            }
            getLines()?.toMutableList()
        }
    }

    fun getConnectedTime(): Long {
        // A negative value means no connection is recorded, giving 0; otherwise e.g. 5000 stored
        // and elapsedRealtime 65000 give 60000 ms, so the value must come from the elapsedRealtime
        // clock.
        val time = VpnManager.lastConnectTime
        if (time < 0) {
            return 0L
        }
        return SystemClock.elapsedRealtime() - time
    }

    /**
     * 判断是否已连接。
     * @return 是否已连接。
     */
    val isProviderConnected: Boolean
        get() = connectProvider?.isRunning?: false

    /**
     * 请求VPN权限。
     * @param activity 宿主Activity。
     * @return 是否已授权。
     */
    private fun requestVpnPermission(activity: Activity): Boolean {
        // prepare returns null when consent is already held, so true means connecting can go on;
        // otherwise the system dialog opens and false is returned.
        val intent = VpnService.prepare(activity)
        if (intent != null) {
            // The request code 10010 must match the check in handleVpnPermissionResult.
            activity.startActivityForResult(intent, 10010)
            return false
        }
        return true
    }

    /**
     * 当VPN权限申请结果回调时，处理连接状态。
     */
    fun handleVpnPermissionResult(
        context: Context,
        requestCode: Int,
        resultCode: Int
    ) {
        DebugLog.printf("VCM handleVpnPermissionResult")
        if (requestCode == 10010) {
            if (resultCode == Activity.RESULT_OK) {
                startConnecting()
            } else {
                VpnManager.updateState(context, VpnState.Idle, "")
                this.reset()
            }
        }
    }

    private fun startConnecting() {
        // Sets Connecting before starting the controller; the !! throws if no context is set.
        VpnManager.updateState(this.appContext!!, VpnState.Connecting, "")
        connectProvider?.startVpn()
    }

    /**
     * 连接线路。
     */
    fun connect(activity: Activity): Observable<Boolean?> {
        if (!this.hasCurrentLine()) {
            return Observable.error<Boolean?>(IllegalAccessException("Can not connect"))
        }
        // Without consent, filter drops the false, so the stream completes with no item and
        // connecting continues in handleVpnPermissionResult; with consent, startVpn runs on the
        // main thread. With no controller, emits false.
        return connectProvider
            ?.prepare()?.flatMap { prepared -> Observable.just<Boolean?>(this.requestVpnPermission(activity)) }
            ?.filter { granted -> granted }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnNext { granted ->
                connectProvider?.startVpn()
            }
            ?: Observable.just<Boolean?>(false)
    }

    /**
     * 关闭当前连接。
     */
    fun stop(): Unit? {
        return connectProvider?.stopVpn()
    }

    private fun reset() {}

    /**
     * 停止连接。
     */
    fun stopVpn() {
        this.stop()
    }

    /**
     * 绑定连接服务。
     * @param values 通知数据。
     */
    fun attach(context: Context, vararg values: Any?) {
        connectProvider?.attach(context, *values)
    }

    /**
     * 测试延迟。
     * @param line 线路。
     * @return 延迟。
     */
    fun pingLine(line: Line): Observable<Long>? {
        return connectProvider?.measureDelay(line)
    }

    fun detach() {
        connectProvider?.detach()
    }
}
