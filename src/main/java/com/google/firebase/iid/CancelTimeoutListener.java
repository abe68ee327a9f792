/*
 * Cancels a scheduled timeout once a task completes: it holds the ScheduledFuture and cancels it
 * without interrupting the timeout if it is already running.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ScheduledFuture;

final class CancelTimeoutListener implements OnCompleteListener {
    private final ScheduledFuture timeoutFuture;

    @Override
    public final void onComplete(Task task) {
        timeoutFuture.cancel(false);
    }

    CancelTimeoutListener(ScheduledFuture future) {
        timeoutFuture = future;
    }
}
