package com.google.firebase.iid;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

/**
 * Refreshes the token on a change event, but only while auto refresh is enabled.
 */
final class TokenRefreshListener implements EventHandler {
    private final FirebaseInstanceId.AutoRefresh owner;

    @Override
    public final void handle(Event subscription) {
        FirebaseInstanceId.AutoRefresh firebaseInstanceIdInternal = owner;
        // Holding the owner's lock keeps the enabled check and the refresh from racing a change to
        // that flag.
        synchronized (firebaseInstanceIdInternal) {
            if (firebaseInstanceIdInternal.isEnabled()) {
                firebaseInstanceIdInternal.owner().refreshIfNeeded();
            }
        }
    }

    TokenRefreshListener(FirebaseInstanceId.AutoRefresh firebaseInstanceIdInternal) {
        owner = firebaseInstanceIdInternal;
    }
}
