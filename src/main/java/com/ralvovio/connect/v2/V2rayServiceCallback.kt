/*
 * Relays V2Ray service callbacks to a ProviderNotification. Events pass through, and results
 * become Connected or Stopped states. Binding the service puts it in the foreground through the
 * notification, and traffic reports become TrafficStats with running totals.
 */
package com.ralvovio.connect.v2

import android.app.Service
import com.ralvovio.connect.ProviderNotification
import com.ralvovio.connect.TrafficStats
import com.ralvovio.connect.VpnState
import com.ralvovio.demo.FieldUtils
import com.ralvovio.demo.ServiceListener

class V2rayServiceCallback(private val notification: ProviderNotification): ServiceListener() {

  /**
   * Sums of every uplink and downlink value received; this class never resets them, so they cover
   * the object's whole lifetime.
   */
  private var uplinkTotal = 0L
  private var downlinkTotal = 0L

  override fun onServiceEvent(service: Service?, eventString: String?) {
    super.onServiceEvent(service, eventString)
    notification.onServiceEvent(service, FieldUtils.noEmpty(eventString, eventString))
  }

  override fun onResult(isRunning: Boolean, message: String?, guid: String?) {
    notification.update(if (isRunning) VpnState.Connected else VpnState.Stopped, message, "")
  }

  /**
   * Each report's values are the current speeds and are added to the totals; for example, uplink
   * reports of 100 then 50 give totalUpload 150.
   */
  override fun onRangeChanged(id: Long?, uplink: Long, downlink: Long) {
    val stats = TrafficStats()
    uplinkTotal += uplink
    downlinkTotal += downlink
    stats.uploadSpeed = uplink
    stats.downloadSpeed = downlink
    stats.totalUpload = uplinkTotal
    stats.totalDownload = downlinkTotal
    notification.updateTraffic(id, stats)
  }

  override fun onServiceBound(service: Service?) {
    notification.startForeground(service)
  }
}
