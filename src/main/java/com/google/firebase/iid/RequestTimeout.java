package com.google.firebase.iid;

/**
 * Fails a request that has had no reply within its time.
 */
final class RequestTimeout implements Runnable {
    private final MessengerConnection connection;
    private final IpcRequest request;

    RequestTimeout(MessengerConnection connection, IpcRequest request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void run() {
        // Looks the request up by id, so one already answered or failed is left alone.
        connection.timeout(request.requestId);
    }
}
