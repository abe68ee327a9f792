/*
 * Derives the ad and feature gates from a remote switch, the user's VIP status, the provider
 * connection and a returning-user flag. Several gates here simply alias isAdsEnabled.
 */
package com.ralvovio.demo

import com.ralvovio.connect.ConnectManager
import com.ralvovio.presentation.remote.RemoteConfig

val isAdsEnabled: Boolean get() {
    return RemoteConfig.isAdSwitchOn() && isNotSuspended(UserSession.getInstance())
}

/**
 * Returns false for a VIP user, which turns every gate off.
 */
private fun isNotSuspended(user: UserSession): Boolean {
    return !user.hasVip()
}

private fun isConnectReady() = ConnectManager.isProviderConnected

val isConnectAndAllowed get() = isConnectReady() && isAdsEnabled

val isAdsAllowed get() = isAdsEnabled

fun isNativeAdAllowed() = isAdsEnabled

fun isLineAdAllowed() = isAdsEnabled

val isFullFeatureEnabled get() = isAdsEnabled && ConfigStore.getInstance().isReturningUser
