/*
 * Handles an Intent, returning a Task<Void> that completes when handling is done.
 */
package com.google.firebase.iid;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface IntentTaskHandler {
    Task<Void> handleIntent(Intent intent);
}
