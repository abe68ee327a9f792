package com.ralvovio.connect;

import android.app.PendingIntent;

/**
 * Supplies the notification's title, icon and click intent.
 */
public interface NotificationProvider {
    /**
     * Returns a resource ID, not the text itself.
     */
    int getTitleResId();

    int getIconResId();

    PendingIntent getContentIntent();
}
