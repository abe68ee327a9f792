package com.ralvovio.demo

import android.app.Service

/**
 * Receives the VPN service's events; every callback does nothing unless overridden.
 */
open class ServiceListener {
    /**
     * Both arguments may be null, so overrides must check them.
     */
    open fun onServiceEvent(service: Service?, eventString: String?) {}

    open fun onResult(isRunning: Boolean, message: String?, guid: String?) {}

    /**
     * id may be null; uplink and downlink never are.
     */
    open fun onRangeChanged(id: Long?, uplink: Long, downlink: Long) {}

    open fun onServiceBound(service: Service?) {}
}
