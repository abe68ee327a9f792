/*
 * Gives VPN controllers a shared base: getters read route mode, IPv6, per-app proxy settings and
 * the current line from the shared ConnectConfig and VpnManager, and updateState forwards new
 * states to VpnManager with the application context.
 */
package com.ralvovio.connect

import android.content.Context
import com.ralvovio.demo.AppKeeper

/**
 * 线路连接控制器
 * 用于发起启动连接行为
 */
abstract class BaseConnectService : VpnController {

    /**
     * The !! throws if AppKeeper has no context yet, so updateState and anything else reading this
     * need the context set first.
     */
    protected val appContext: Context
        get() = AppKeeper.getInstance().context!!

    override fun isRunning(): Boolean =
        VpnState.Connected == VpnManager.state

    /**
     * 更新连接状态。
     */
    protected open fun updateState(state: VpnState, message: String) {
        VpnManager.updateState(this.appContext, state, message)
    }

    protected val routeMode: RouteMode
        get() = ConnectConfig.route

    /**
     * ProviderNotification is abstract, so an anonymous subclass is built; all of its behaviour
     * comes from forwarding to provider.
     */
    protected fun createNotification(context: Context, provider: NotificationProvider): ProviderNotification {
        return object : ProviderNotification(context, provider) {

        }
    }

    /**
     * Whether IPv6 is forwarded, as stored in the config.
     */
    protected val isIpv6: Boolean
        get() = ConnectConfig.isIpv6

    protected val isProxyApp: Boolean
        get() = ConnectConfig.isProxyApp


    protected val splitTunnelApps: String?
        get() = ConnectConfig.proxyAppList

    protected val routingDirect: Array<String>?
        get() = ConnectConfig.routingDirect

    protected val currentLine: Line?
        get() = VpnManager.line

    /**
     * Installs the notification that shows the VPN state and traffic.
     */
    open fun setProvider(provider: NotificationProvider) {}
}
