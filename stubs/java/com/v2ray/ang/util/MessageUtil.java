// Stand-in for v2rayNG's MessageUtil (com.v2ray.ang.util.MessageUtil): sends a message
// (1 register client, 4 stop) to the VPN service as a broadcast in the app's own package.
package com.v2ray.ang.util;

import android.content.Context;
import android.content.Intent;

public final class MessageUtil {

    /** Action the service's message receiver listens on. */
    static final String ACTION_SERVICE = "com.v2ray.ang.action.service";

    public static void sendMsg2Service(Context context, int what, String content) {
        Intent intent = new Intent(ACTION_SERVICE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", what);
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }
}
