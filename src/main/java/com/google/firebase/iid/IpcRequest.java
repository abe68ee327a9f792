package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One request to Play services: its id, message code and payload. Its task ends with the data of
 * the reply, or with the failure.
 */
final class IpcRequest {
    final int requestId;
    final int what;
    final Bundle data;
    private final boolean oneWay;
    private final TaskCompletionSource<Bundle> result = new TaskCompletionSource<>();

    /**
     * requestId is matched against message.arg1 of the reply and against the timeout's lookup.
     */
    IpcRequest(int requestId, int what, Bundle data, boolean oneWay) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
        this.oneWay = oneWay;
    }

    boolean isOneWay() {
        return oneWay;
    }

    Task<Bundle> getTask() {
        return result.getTask();
    }

    /**
     * Only the first complete or fail takes effect. A timeout after the reply, or a reply after a
     * failure, is ignored.
     */
    void complete(Bundle reply) {
        result.trySetResult(reply);
    }

    void fail(Exception e) {
        result.trySetException(e);
    }

    @Override
    public String toString() {
        // Leaves out the payload, so logging a request shows no data.
        return "Request { what=" + what + " id=" + requestId + " oneWay=" + oneWay + "}";
    }
}
