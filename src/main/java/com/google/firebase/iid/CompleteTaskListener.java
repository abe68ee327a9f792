/*
 * Completes the wrapped IntentTask when the observed Task finishes, whether that Task succeeded,
 * failed or was cancelled.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class CompleteTaskListener implements OnCompleteListener {
    private final IntentTask intentTask;
    @Override
    public final void onComplete(Task task) {
        intentTask.complete();
    }
    CompleteTaskListener(IntentTask task) {
        intentTask = task;
    }
}
