/*
 * Starts a service with an Intent and takes a shared, reference-counted wake lock for up to one
 * minute, so the device stays awake while the service begins work. The static lock object guards
 * lazy creation of the single WakeLock and the mark-then-start sequence.
 */
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.stats.WakeLock;

import java.util.concurrent.TimeUnit;

public final class WakefulIntentStarter {
    private static final long WAKE_LOCK_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static WakeLock wakeLock;
    private static final Object lock = new Object();

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (lock) {
            if (wakeLock == null) {
                wakeLock = new WakeLock(context, 1, "wake:com.google.firebase.iid.WakeLockHolder");
                wakeLock.setReferenceCounted(true);
            }
            // The flag is read before it is set, so an intent already marked wakeful takes no
            // second reference.
            boolean hasBeenWoken = intent.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
            setWakefulIntent(intent, true);
            ComponentName comp = context.startService(intent);
            // startService returns null when no matching service exists; then no wake lock is
            // acquired.
            if (comp == null) {
                return null;
            }
            // only acquire for intents that were not already marked as wakeful
            if (!hasBeenWoken) {
                wakeLock.acquire(WAKE_LOCK_TIMEOUT_MILLIS);
            }
            return comp;
        }
    }

    private static void setWakefulIntent(Intent intent, boolean wakefulIntent) {
        intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", wakefulIntent);
    }
}
