/*
 * Connects Line records to the V2Ray engine: each line is turned into an AngConfig.VmessBean whose
 * type and "::"-separated extra fields decide the protocol settings. attach stores a context,
 * registers a receiver that turns service broadcasts into VpnState updates, and messages the
 * service. prepare clears AngConfigManager, applies the inherited routing settings, and stores
 * currentLine as the server to start. measureDelay builds the same kind of bean without storing it
 * and tests it twice in parallel. findLines downloads subscription sources, imports them into
 * AngConfigManager and reads the stored configs back as Lines, writing extra in the field order
 * the other two methods read.
 */
package com.ralvovio.connect.v2

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ralvovio.connect.BaseConnectService
import com.ralvovio.connect.Line
import com.ralvovio.connect.NotificationProvider
import com.ralvovio.connect.PageSource
import com.ralvovio.connect.VpnState
import rx.android.schedulers.AndroidSchedulers
import com.ralvovio.demo.ConfigHolder
import com.ralvovio.demo.FieldUtils
import rx.Observable
import rx.schedulers.Schedulers
import com.ralvovio.demo.defaultDPreference
import com.ralvovio.demo.setForwardIpv6
import com.ralvovio.demo.setPerAppProxy
import com.ralvovio.demo.setPerAppProxySet
import com.ralvovio.demo.setRoutingMode
import com.ralvovio.demo.setV2rayRoutingDirect
import com.v2ray.ang.AppConfig
import com.v2ray.ang.dto.AngConfig
import com.v2ray.ang.dto.EConfigType
import com.v2ray.ang.util.AngConfigManager
import com.v2ray.ang.util.MessageUtil
import com.v2ray.ang.util.Utils
import java.net.URL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@Suppress("unused")
open class V2rayConnector : BaseConnectService() {

  /**
   * Hands the Application to AngConfigManager; nothing in this class calls it, so callers must
   * invoke it themselves.
   */
  fun initialize(app: Application) {
    AngConfigManager.init(app)
  }

  /**
   * Set by attach and null until then; while it is null, detach unregisters nothing and prepare
   * skips saving the config name.
   */
  private var context: Context? = null

  /**
   * Registers the state receiver, then sends code 1 with an empty payload to the service; an
   * exception from either step is printed and swallowed, so a failed registration means later
   * broadcasts go unheard.
   */
  override fun attach(context: Context, vararg obj: Any?) {
    this.context = context
    context?.run {
      try {
        register(this)
        MessageUtil.sendMsg2Service(this, 1, "")
      } catch (exception: Exception) {
        exception.printStackTrace()
      }
    }
  }

  /**
   * Android throws IllegalArgumentException when unregistering a receiver that is not registered,
   * for example after a failed attach; the catch absorbs it.
   */
  override fun detach() {
    try {
      context?.let { unregister(it) }
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
  }

  override fun stopVpn() {
    Utils.stopVService(appContext)
  }

  /**
   * Wraps the provider's notification in a V2rayServiceCallback and stores it in
   * ConfigHolder.config, replacing any callback set earlier.
   */
  override fun setProvider(provider: NotificationProvider) {
    val notification = createNotification(appContext, provider)
    ConfigHolder.config = V2rayServiceCallback(notification)
  }

  /**
   * Reads the integer "key" extra: 11 and 31 give Connected, 12 gives Idle, and 32 and 41 give
   * Stopped; any other key, or a missing extra read as 0, changes nothing.
   */
  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      when (intent?.getIntExtra("key", 0)) {
        11, 31 -> updateState(VpnState.Connected, "")
        12 -> updateState(VpnState.Idle, "")
        32, 41 -> updateState(VpnState.Stopped, "")
      }
    }
  }

  private fun register(context: Context) {
    context.registerReceiver(receiver, IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY))
  }

  private fun unregister(context: Context) {
    context.unregisterReceiver(receiver)
  }

  /**
   * The bean built here is never added to AngConfigManager, so probing does not disturb the stored
   * server. A null line still yields a bean with address "", port 1080 and type CUSTOM, which is
   * then tested.
   */
  override fun measureDelay(line: Line?): Observable<Long> {
    return Observable.just(line)
      .flatMap { line ->
        val itemAngConfig = AngConfig.VmessBean()
        itemAngConfig.guid = ""
        itemAngConfig.remarks = line?.name ?: "Nebula"
        itemAngConfig.address = line?.host ?: ""
        itemAngConfig.port = line?.port ?: 1080
        itemAngConfig.security = line?.encrypt ?: ""
        itemAngConfig.id = line?.password ?: ""

        when (line?.type) {
          Line.TYPE_SS, Line.TYPE_LOGINLESS_SS -> {
            itemAngConfig.configType = EConfigType.SHADOWSOCKS
          }

          Line.TYPE_TROJAN, Line.TYPE_LOGINLESS_TROJAN -> {
            itemAngConfig.configType = EConfigType.TROJAN
            // Only the fourth "::" field, the request host, is used; for example "a::b::c::d"
            // gives "d".
            itemAngConfig.requestHost = line?.extra?.run {
              val extras = split("::")
              extras[3]
            } ?: ""
          }

          Line.TYPE_V2RAY, Line.TYPE_LOGINLESS_V2RAY -> {
            itemAngConfig.configType = EConfigType.VMESS
            line?.extra?.run {
              val extras = split("::")
              // With fewer than six fields the bean keeps its defaults; a non-numeric first field
              // makes toInt throw, and the exception surfaces as an error from flatMap.
              if (extras.size >= 6) {
                itemAngConfig.alterId = extras[0].toInt()
                itemAngConfig.network = extras[1]
                itemAngConfig.headerType = extras[2]
                itemAngConfig.requestHost = extras[3]
                itemAngConfig.path = extras[4]
                itemAngConfig.streamSecurity = FieldUtils.noEmpty(extras[5], "none")
              }
            }
          }

          Line.TYPE_VLESS, Line.TYPE_LOGINLESS_VLESS -> {
            itemAngConfig.configType = EConfigType.VLESS
            line?.extra?.run {
              val extras = split("::")
              if (extras.size >= 6) {
                // alterId is fixed at 0 and flow comes from the seventh field that findLines
                // writes.
                itemAngConfig.alterId = 0
                itemAngConfig.flow = extras[6]
                itemAngConfig.network = extras[1]
                itemAngConfig.headerType = extras[2]
                itemAngConfig.requestHost = extras[3]
                itemAngConfig.path = extras[4]
                itemAngConfig.streamSecurity = FieldUtils.noEmpty(extras[5], "none")
                itemAngConfig.allowInsecure = "false"
              }
            }
          }

          else -> itemAngConfig.configType = EConfigType.CUSTOM
        }

        // each subscription measures the delay once on its own thread
        val delayObservable = {
          Observable.create<Long> {
            // The blocking test runs on its own thread and emits one value and then completes,
            // which zip needs before it can produce its result.
            Thread {
              val time = Utils.testConnection(appContext, itemAngConfig)
              it.onNext(time)
              it.onCompleted()
            }.start()
          }
        }
        // zip waits for both tests and emits one combined delay; for example, readings of -1 and
        // 230 give 230.
        Observable.zip(delayObservable(), delayObservable(), MinPositiveCombiner)
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
  }

  /**
   * Clears every stored server, copies the inherited routing, IPv6, per-app proxy and
   * direct-routing settings into preferences, then adds currentLine as the only server, or none
   * for unknown types. Exceptions are returned as Observable.error rather than thrown; on success
   * the result emits true.
   */
  override fun prepare(): Observable<Boolean> {
    try {
      val itemAngConfig = AngConfig.VmessBean()
      AngConfigManager.removeAllServers()
      setRoutingMode(appContext, routeMode.ordinal)
      setForwardIpv6(appContext, isIpv6)
      setPerAppProxy(appContext, isProxyApp)
      // The split-tunnel apps are kept as one package per line; duplicate lines collapse in the
      // Set.
      setPerAppProxySet(appContext, splitTunnelApps.orEmpty().split("\n").toSet())
      setV2rayRoutingDirect(appContext, routingDirect)

      context?.run {
        // Skipped when attach has not yet stored a context.
        defaultDPreference()?.putString("pref_v2ray_config_name", currentLine?.name)
      }
      itemAngConfig.guid = ""
      itemAngConfig.remarks = currentLine?.name ?: "Nebula"
      itemAngConfig.address = currentLine?.host ?: ""
      itemAngConfig.port = currentLine?.port ?: 1080
      itemAngConfig.security = currentLine?.encrypt ?: ""
      itemAngConfig.id = currentLine?.password ?: ""

      // Unlike measureDelay, nothing here checks for a null line up front; a null currentLine
      // takes the else branch and stores no server.
      when (currentLine?.type) {
        Line.TYPE_SS, Line.TYPE_LOGINLESS_SS -> {
          itemAngConfig.configType = EConfigType.SHADOWSOCKS
          AngConfigManager.addShadowsocksServer(itemAngConfig, -1)
        }

        Line.TYPE_TROJAN, Line.TYPE_LOGINLESS_TROJAN -> {
          itemAngConfig.configType = EConfigType.TROJAN
          itemAngConfig.requestHost = currentLine?.extra?.run {
            val extras = split("::")
            extras[3]
          } ?: ""
          AngConfigManager.addTrojanServer(itemAngConfig, -1)
          AngConfigManager.genStoreV2rayConfig(-1)
        }

        Line.TYPE_V2RAY, Line.TYPE_LOGINLESS_V2RAY -> {
          itemAngConfig.configType = EConfigType.VMESS
          currentLine?.extra?.run {
            val extras = split("::")
            if (extras.size >= 6) {
              itemAngConfig.alterId = extras[0].toInt()
              itemAngConfig.network = extras[1]
              itemAngConfig.headerType = extras[2]
              itemAngConfig.requestHost = extras[3]
              itemAngConfig.path = extras[4]
              itemAngConfig.streamSecurity = FieldUtils.noEmpty(extras[5], "none")
            }
          }
          AngConfigManager.addVmessServer(itemAngConfig, -1)
          AngConfigManager.genStoreV2rayConfig(-1)
        }

        Line.TYPE_VLESS, Line.TYPE_LOGINLESS_VLESS -> {
          itemAngConfig.configType = EConfigType.VMESS
          currentLine?.extra?.run {
            val extras = split("::")
            if (extras.size >= 6) {
              itemAngConfig.alterId = 0
              itemAngConfig.flow = extras[6]
              itemAngConfig.network = extras[1]
              itemAngConfig.headerType = extras[2]
              itemAngConfig.requestHost = extras[3]
              itemAngConfig.path = extras[4]
              itemAngConfig.streamSecurity = FieldUtils.noEmpty(extras[5], "none")
            }
          }
          AngConfigManager.addVlessServer(itemAngConfig, -1)
          AngConfigManager.genStoreV2rayConfig(-1)
        }

        else -> itemAngConfig.configType = EConfigType.CUSTOM
      }

      return Observable.just(true)
    } catch (exception: Exception) {
      return Observable.error(exception)
    }
  }

  /**
   * A null list gives an Observable that completes with no emission, not even an empty list.
   * Otherwise stored servers are cleared once. concatMap handles sources one at a time in order,
   * and toList plus LineListFlattener merge the per-source lists into a single list. Sources of
   * any other type add nothing.
   */
  override fun findLines(sources: List<PageSource>?): Observable<List<Line>> {
    sources ?: return Observable.empty()
    AngConfigManager.removeAllServers()
    return Observable.from(sources)
      .concatMap { source ->
        if (source.type == Line.TYPE_V2RAY ||
          source.type == Line.TYPE_LOGINLESS_V2RAY ||
          source.type == Line.TYPE_LOGINLESS_TROJAN ||
          source.type == Line.TYPE_LOGINLESS_VLESS ||
          source.type == Line.TYPE_LOGINLESS_SS
        ) {
          Observable.create<List<Line>> { callback ->
            doAsync {
              try {
                // readText blocks on the network, so it runs inside doAsync; the body goes through
                // Utils.decode before the batch import and is then saved with storeConfigFile.
                URL(source.url).readText().run {
                  AngConfigManager.importBatchConfig(Utils.decode(this), "v2ray")
                  AngConfigManager.storeConfigFile()
                }
                // The stored configs are read and converted on the UI thread, and the callback is
                // called from there.
                uiThread {
                  val config = AngConfigManager.getConfigs()
                  val list = config.vmess.mapIndexed { index, item ->
                    Line().apply {
                      type = when (item.configType) {
                        // Keeps the tens digit of the source code and swaps the unit digit, e.g.
                        // type 13 with this config type gives 13 / 10 * 10 + 1 = 11.
                        EConfigType.SHADOWSOCKS -> source.type / 10 * 10 + Line.TYPE_SS
                        EConfigType.VLESS -> source.type / 10 * 10 + Line.TYPE_VLESS
                        EConfigType.TROJAN -> source.type / 10 * 10 + Line.TYPE_TROJAN
                        EConfigType.VMESS -> source.type / 10 * 10 + Line.TYPE_V2RAY
                        else -> -1
                      }
                      name = item.remarks
                      host = item.address
                      port = item.port
                      password = item.id
                      encrypt = item.security
                      // Field order must match the indices read in measureDelay and prepare: alterId
                      // at 0 through flow at 6.
                      extra = arrayOf(
                        item.alterId,
                        item.network,
                        item.headerType,
                        item.requestHost,
                        item.path,
                        item.streamSecurity,
                        item.flow
                      ).joinToString("::")
                    }
                  }
                  callback.onNext(list)
                  callback.onCompleted()
                }
              } catch (exception: Exception) {
                // A failed download, decode or import gives this source an empty list, so the
                // remaining sources still load.
                callback.onNext(ArrayList())
                callback.onCompleted()
              }
            }
          }
        } else {
          Observable.empty<List<Line>>()
        }
      }.toList()
      .map(LineListFlattener)
  }

  override fun startVpn() {
    Utils.startVService(appContext)
  }
}
