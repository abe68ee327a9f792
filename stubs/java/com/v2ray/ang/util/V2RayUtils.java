// Stand-in for the engine's V2RayUtils (com.v2ray.ang.util.V2RayUtils): QR code, is the service
// running (by class name), stop the service.
package com.v2ray.ang.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

public final class V2RayUtils {

    public static Bitmap generateQrCode(String content, int size) {
        return content == null ? null : Utils.createQRCode(content, size);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void stopV2Ray(Context context) {
        Utils.stopVService(context);
    }
}
