package com.google.firebase.iid;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Drains queued requests while the connection is in state 2, sending each outside the lock.
 */
final class MessengerQueueRunner implements Runnable {
    private final MessengerConnection queue;

    @Override
    public final void run() {
        MessengerConnection queue = this.queue;

        while (true) {
            IpcRequest c;
            synchronized (queue) {
                // Any other state means the connection is not ready or is closing, so sending
                // stops.
                if (queue.state != 2) {
                    return;
                }
                if (queue.requestQueue.isEmpty()) {
                    // nothing left to send
                    queue.onQueueEmpty();
                    return;
                }

                c = queue.requestQueue.poll();
                // Registered as pending before sending, so a reply arriving quickly can find its
                // request.
                queue.pendingRequests.put(c.requestId, c);

                // Each request gets a 30-second timeout, scheduled under the lock together with
                // the pending entry.
                queue.client.executor
                        .schedule(new RequestTimeout(queue, c), 30, TimeUnit.SECONDS);
            }

            if (Log.isLoggable("MessengerIpcClient", 3)) {
                String valueOf = String.valueOf(c);
                int i = String.valueOf(valueOf).length() + 8;
                Log.d("MessengerIpcClient", new StringBuilder(i).append("Sending ").append(valueOf).toString());
            }

            Context context = queue.client.context;
            Messenger replyMessenger = queue.localMessenger;
            Message replyRequest = Message.obtain();
            replyRequest.what = c.what;
            // The request id travels in arg1 so replies can be matched to pending requests.
            replyRequest.arg1 = c.requestId;
            replyRequest.replyTo = replyMessenger;
            Bundle replyData = new Bundle();
            replyData.putBoolean("oneWay", c.isOneWay());
            replyData.putString("pkg", context.getPackageName());
            replyData.putBundle("data", c.data);
            replyRequest.setData(replyData);
            try {
                queue.sender.send(replyRequest);
            } catch (RemoteException e) {
                // A failed send ends the connection with code 2; the next loop pass then stops
                // because the state has changed.
                queue.fail(2, e.getMessage());
            }
        }
    }

    MessengerQueueRunner(MessengerConnection ipcQueue) {
        queue = ipcQueue;
    }
}
