package com.ralvovio.connect

import android.app.PendingIntent
import android.content.Context

/**
 * 连接状态通知。
 */
abstract class ProviderNotification(context: Context, private val provider: NotificationProvider) :
    ConnectNotification(context) {

    /**
     * Every notification field is read from the provider on each access, so changes in the
     * provider show on the next rebuild.
     */
    override val intent: PendingIntent
        get() = this.provider.notificationIntent

    // 通知图标，用于显示系统状态栏图标。
    override val iconRes: Int
        get() = this.provider.getIconResId()

    // 通知标题，显示在通知的顶部。
    override val title: Int
        get() = this.provider.getTitleResId()
}
