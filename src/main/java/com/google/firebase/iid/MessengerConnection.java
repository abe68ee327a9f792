/*
 * Turns send calls into queued requests and moves the binding through its states. send binds when
 * the connection is unbound or closed, and the connected callback hands the queue to a
 * MessengerQueueRunner on the client's executor. onReply and timeout each remove their request
 * from pendingRequests before settling it, so only the first of the two to arrive reaches the
 * request's task. fail drains both collections at once. Every entry point locks the instance.
 */
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeoutException;

/**
 * One binding to Play services' registration service. Requests wait in requestQueue until the
 * binding is up, then go out through sender; replies come back to localMessenger and are matched
 * to pendingRequests by id. States: 0 unbound, 1 binding, 2 connected, 3 closed (binds again on
 * the next request).
 */
final class MessengerConnection implements ServiceConnection {

    static final class Client {
        final Context context;
        final ScheduledExecutorService executor;

        Client(Context context, ScheduledExecutorService executor) {
            this.context = context;
            this.executor = executor;
        }
    }

    final Client client;
    int state = 0;
    final Queue<IpcRequest> requestQueue = new ArrayDeque<>();
    final SparseArray<IpcRequest> pendingRequests = new SparseArray<>();
    /**
     * Its handler runs on the main looper, so onReply runs on the main thread and takes the lock
     * itself.
     */
    final Messenger localMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
    IpcMessageSender sender;
    private int nextRequestId;

    MessengerConnection(Client client) {
        this.client = client;
    }

    synchronized Task<Bundle> send(int what, Bundle data) {
        IpcRequest request = new IpcRequest(nextRequestId++, what, data, false);
        requestQueue.add(request);
        // In state 1 the request only waits; onServiceConnected starts the runner that takes it.
        if (state == 0 || state == 3) {
            state = 1;
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
            if (!client.context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                // fail sees state 1 and tries to unbind, and the catch in unbind absorbs the error
                // when no bind took.
                fail(0, "Unable to bind to service");
            }
        } else if (state == 2) {
            client.executor.execute(new MessengerQueueRunner(this));
        }
        return request.getTask();
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder == null) {
            fail(0, "Null service connection");
            return;
        }
        sender = new MessengerWrapper(binder);
        state = 2;
        client.executor.execute(new MessengerQueueRunner(this));
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        fail(2, "Service disconnected");
    }

    private boolean onReply(Message message) {
        synchronized (this) {
            // The reply's arg1 carries the request id. A reply for a request that has already
            // timed out finds nothing and is dropped.
            IpcRequest request = pendingRequests.get(message.arg1);
            if (request != null) {
                pendingRequests.remove(message.arg1);
                // A reply without a "data" bundle completes the task with null.
                request.complete(message.getData().getBundle("data"));
                onQueueEmpty();
            }
        }
        return true;
    }

    synchronized void timeout(int requestId) {
        IpcRequest request = pendingRequests.get(requestId);
        if (request != null) {
            pendingRequests.remove(requestId);
            request.fail(new TimeoutException("Timed out waiting for response"));
            onQueueEmpty();
        }
    }

    /**
     * Unbinds once nothing is queued or waiting for a reply.
     */
    synchronized void onQueueEmpty() {
        // Replies and timeouts both call this, so whichever settles the last outstanding request
        // closes the binding.
        if (state == 2 && requestQueue.isEmpty() && pendingRequests.size() == 0) {
            state = 3;
            unbind();
        }
    }

    synchronized void fail(int code, String message) {
        if (state == 1 || state == 2) {
            unbind();
        }
        // Set even from state 0, so the next send binds afresh.
        state = 3;
        IOException error = new IOException(message + " (" + code + ")");
        for (IpcRequest request : requestQueue) {
            request.fail(error);
        }
        requestQueue.clear();
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(error);
        }
        pendingRequests.clear();
    }

    private void unbind() {
        try {
            client.context.unbindService(this);
        } catch (IllegalArgumentException e) {
            // a failed bind leaves nothing to unbind
        }
    }
}
