/*
 * Pairs an Intent with a Task<Void> that finishes once the intent's work is done or has run too
 * long. complete and expire both resolve the same TaskCompletionSource. Because trySetResult turns
 * later calls into no-ops, whichever arrives first settles the task and expire's warning is only
 * logged.
 */
package com.google.firebase.iid;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

final class IntentTask {
    final Intent intent;
    private final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();

    IntentTask(Intent intent) {
        this.intent = intent;
    }

    final Task<Void> getTask() {
        return completionSource.getTask();
    }

    final void complete() {
        completionSource.trySetResult(null);
    }

    final void expire() {
        String valueOf = String.valueOf(intent.getAction());
        Log.w("FirebaseInstanceId", new StringBuilder(valueOf.length() + 61).append("Service took too long to process intent: ").append(valueOf).append(" App may get closed.").toString());
        complete();
    }
}
