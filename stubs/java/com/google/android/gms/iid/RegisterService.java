// Stand-in for Google Play services' registration service (the device-side end of the
// com.google.android.c2dm.intent.REGISTER messenger that com.google.firebase.iid talks to).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Answers each request on its reply messenger with the same id in arg1 and a data bundle holding
 * a made-up registration id for the calling package.
 */
public class RegisterService extends Service {
    private int issued;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::answer));

    private boolean answer(Message request) {
        Bundle data = new Bundle();
        data.putString("registration_id", "stub-token-" + request.getData().getString("pkg") + "-" + (++issued));
        Bundle replyData = new Bundle();
        replyData.putBundle("data", data);
        Message reply = Message.obtain();
        reply.what = request.what;
        reply.arg1 = request.arg1;
        reply.setData(replyData);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            // the caller is gone; nothing to answer
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
