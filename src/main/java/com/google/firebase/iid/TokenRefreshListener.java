package com.google.firebase.iid;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

/**
 * Refreshes the token on a change event, but only while auto refresh is enabled.
 */
final class TokenRefreshListener implements EventHandler {
    private final FirebaseInstanceId.AutoRefresh autoRefresh;

    @Override
    public final void handle(Event event) {
        // Holding the auto refresh's lock keeps the enabled check and the refresh from racing a change to
        // that flag.
        synchronized (autoRefresh) {
            if (autoRefresh.isEnabled()) {
                autoRefresh.owner().refreshIfNeeded();
            }
        }
    }

    TokenRefreshListener(FirebaseInstanceId.AutoRefresh autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
