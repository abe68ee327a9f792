/*
 * Adapts a NotificationProvider to VpnNotificationController by forwarding the content intent and
 * the icon and title resource IDs, leaving no abstract member, so an empty anonymous subclass
 * suffices.
 */
package com.ralvovio.connect

import android.app.PendingIntent
import android.content.Context

/**
 * 连接状态通知。
 */
abstract class ProviderNotification(context: Context, private val provider: NotificationProvider) :
    VpnNotificationController(context) {

    override fun getContentIntent(): PendingIntent =
        this.provider.contentIntent

    // 通知图标，用于显示系统状态栏图标。
    override fun getIconResId(): Int =
        this.provider.getIconResId()

    // 通知标题，显示在通知的顶部。
    override fun getTitleResId(): Int =
        this.provider.getTitleResId()
}
