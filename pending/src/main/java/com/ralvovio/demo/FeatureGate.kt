package com.ralvovio.demo

import com.ralvovio.connect.ConnectManager
import com.ralvovio.presentation.remote.RemoteConfig

/**
 * Ads show only when the remote switch is on and the user has no VIP.
 */
fun isAdsEnabled(): Boolean {
    return RemoteConfig.isAdSwitchOn() && isNotSuspended(UserSession.getInstance())
}

private fun isNotSuspended(user: UserSession): Boolean {
    return !user.hasVip()
}

private fun isConnectReady() = ConnectManager.isProviderConnected()

fun isConnectAndAllowed() = isConnectReady() && isAdsEnabled()

fun isAdsAllowed() = isAdsEnabled()

fun isNativeAdAllowed() = isAdsEnabled()

fun isLineAdAllowed() = isAdsEnabled()

/**
 * This also requires ConfigStore to report a returning user.
 */
fun isFullFeatureEnabled() = isAdsEnabled() && ConfigStore.getInstance().isReturningUser
