/*
 * Drains a connection's request queue, sending each request over IPC as an android Message. Each
 * pass takes the connection's lock to dequeue one request, register it as pending and schedule its
 * timeout. It then releases the lock before building and sending the message, so the binder call
 * runs outside the lock. The loop stops when the connection is no longer in state 2 or the queue
 * is empty.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

final class MessengerQueueRunner implements Runnable {
    private final MessengerConnection connection;

    @Override
    public final void run() {
        while (true) {
            IpcRequest request;
            // State and queue are re-read under the connection's lock on every pass, so a state
            // change made between sends ends the loop.
            synchronized (connection) {
                if (connection.state != 2) {
                    return;
                }
                if (connection.requestQueue.isEmpty()) {
                    // nothing left to send
                    connection.onQueueEmpty();
                    return;
                }

                request = connection.requestQueue.poll();
                // The request is stored under its id, the same value later sent as arg1, before
                // the send happens.
                connection.pendingRequests.put(request.requestId, request);

                // Every dequeued request gets its own RequestTimeout on the client's executor, due
                // 30 seconds later.
                connection.client.executor
                        .schedule(new RequestTimeout(connection, request), 30, TimeUnit.SECONDS);
            }

            // Level 3 is Log.DEBUG, so the request is only formatted when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("MessengerIpcClient", 3)) {
                String valueOf = String.valueOf(request);
                Log.d("MessengerIpcClient", new StringBuilder(valueOf.length() + 8).append("Sending ").append(valueOf).toString());
            }

            Context context = connection.client.context;
            Messenger replyMessenger = connection.localMessenger;
            Message message = Message.obtain();
            message.what = request.what;
            message.arg1 = request.requestId;
            message.replyTo = replyMessenger;
            Bundle payload = new Bundle();
            payload.putBoolean("oneWay", request.isOneWay());
            payload.putString("pkg", context.getPackageName());
            payload.putBundle("data", request.data);
            message.setData(payload);
            try {
                // A RemoteException is passed to fail with code 2 rather than thrown. The loop
                // then continues and rechecks state under the lock.
                connection.sender.send(message);
            } catch (RemoteException e) {
                connection.fail(2, e.getMessage());
            }
        }
    }

    MessengerQueueRunner(MessengerConnection connection) {
        this.connection = connection;
    }
}
