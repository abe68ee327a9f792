/*
 * Receiver that passes every broadcast, whatever its intent, to its Listener; when no listener is
 * set, the broadcast is simply dropped.
 */
package com.ralvovio.demo.utils.google.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static interface Listener{
        void onBroadcast();
    }

    private Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(this.listener != null){
            this.listener.onBroadcast();
        }
    }

}
