/*
 * Holds one encoded token record and replaces it when TokenRecord cannot parse it or reports it
 * stale for the current app version. refreshIfNeeded sends message code 1 with an empty bundle
 * through the shared MessengerConnection. storeToken encodes the reply's "registration_id" with
 * the app version and the current time. Both methods and the getter lock the same instance, so a
 * reply is never stored in the middle of a check.
 */
package com.google.firebase.iid;

import android.os.Bundle;

/**
 * Keeps the token record and asks Play services for a new token once the record is stale.
 * AutoRefresh decides whether a change event starts that.
 */
public class FirebaseInstanceId {
    private final MessengerConnection connection;
    private final String appVersion;
    private String tokenRecord;
    final AutoRefresh autoRefresh;

    FirebaseInstanceId(MessengerConnection connection, String appVersion, String tokenRecord, boolean autoInitEnabled) {
        this.connection = connection;
        this.appVersion = appVersion;
        this.tokenRecord = tokenRecord;
        autoRefresh = new AutoRefresh(autoInitEnabled);
    }

    synchronized void refreshIfNeeded() {
        TokenRecord record = TokenRecord.parse(tokenRecord);
        if (record != null && !record.isStale(appVersion)) {
            return;
        }
        // A failed task has no listener, so the old record stays. Each call that finds the record
        // stale sends its own request.
        connection.send(1, new Bundle()).addOnSuccessListener(this::storeToken);
    }

    private synchronized void storeToken(Bundle reply) {
        if (reply != null && reply.getString("registration_id") != null) {
            tokenRecord = TokenRecord.encode(reply.getString("registration_id"), appVersion, System.currentTimeMillis());
        }
    }

    synchronized String getTokenRecord() {
        return tokenRecord;
    }

    final class AutoRefresh {
        private final boolean enabled;

        AutoRefresh(boolean enabled) {
            this.enabled = enabled;
        }

        boolean isEnabled() {
            return enabled;
        }

        FirebaseInstanceId owner() {
            return FirebaseInstanceId.this;
        }
    }
}
