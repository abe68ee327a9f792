// Stand-in for v2rayNG's Utils (com.v2ray.ang.util.Utils): starts and stops the VPN
// service by name, times a TCP connect to a server, decodes base64 and draws QR codes (zxing).
package com.v2ray.ang.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.v2ray.ang.AppConfig;
import com.v2ray.ang.dto.AngConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public final class Utils {

    static final String SERVICE = "com.v2ray.ang.service.V2RayVpnService";

    /** Stops the VPN service (message 4). */
    public static void stopVService(Context context) {
        MessageUtil.sendMsg2Service(context, 4, "");
    }

    /** Stores the selected server's config and starts the VPN service; reports 32 without one. */
    public static void startVService(Context context) {
        if (AngConfigManager.genStoreV2rayConfig(-1)) {
            context.startService(new Intent().setClassName(context, SERVICE));
        } else {
            Intent failed = new Intent(AppConfig.BROADCAST_ACTION_ACTIVITY);
            failed.setPackage(context.getPackageName());
            failed.putExtra("key", 32);
            context.sendBroadcast(failed);
        }
    }

    /** Delay test: milliseconds a TCP connect to the server takes, -1 when it fails. */
    public static long testConnection(Context context, AngConfig.VmessBean bean) {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(bean.address, bean.port), 3000);
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1L;
        }
    }

    /** Base64 (standard or URL-safe) to UTF-8 text; "" when the text is no base64. */
    public static String decode(String text) {
        try {
            return new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            try {
                return new String(Base64.decode(text.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
            } catch (Exception e2) {
                return "";
            }
        }
    }

    /** A size x size QR code of the text, null when it cannot be drawn. */
    public static Bitmap createQRCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
