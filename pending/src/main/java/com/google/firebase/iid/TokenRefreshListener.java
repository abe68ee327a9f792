package com.google.firebase.iid;

import com.ralvovio.demo.ChangeEvent;
import com.ralvovio.demo.ChangeEventHandler;

/**
 * Refreshes the token on a change event, but only while auto refresh is enabled.
 */
final class TokenRefreshListener implements ChangeEventHandler {
    private final FirebaseInstanceId.AutoRefresh owner;

    @Override
    public final void handle(ChangeEvent subscription) {
        FirebaseInstanceId.AutoRefresh firebaseInstanceIdInternal = owner;
        // Holding the owner's lock keeps the enabled check and the refresh from racing a change to
        // that flag.
        synchronized (firebaseInstanceIdInternal) {
            if (firebaseInstanceIdInternal.isEnabled()) {
                firebaseInstanceIdInternal.this$0.refreshIfNeeded();
            }
        }
    }

    TokenRefreshListener(FirebaseInstanceId.AutoRefresh firebaseInstanceIdInternal) {
        owner = firebaseInstanceIdInternal;
    }
}
