// Stand-in for v2rayNG's V2RayVpnService (com.v2ray.ang.service.V2RayVpnService): a VpnService
// that makes no tunnel. Started/stopped by name, it broadcasts the state keys (31 started,
// 32 start failed, 41 stopped; 11/12 running or not in answer to "register client") on the
// action AppConfig.BROADCAST_ACTION_ACTIVITY, and reports start, stop and the app's
// traffic per second to the ServiceListener in ConfigHolder.
package com.v2ray.ang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.ralvovio.demo.ConfigHolder;
import com.ralvovio.demo.ServiceListener;
import com.v2ray.ang.AppConfig;
import com.v2ray.ang.dto.AngConfig;

public class V2RayVpnService extends VpnService {

    private static volatile boolean running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private long lastTx;
    private long lastRx;

    private final Runnable traffic = new Runnable() {
        @Override
        public void run() {
            long tx = Math.max(0L, TrafficStats.getUidTxBytes(Process.myUid()));
            long rx = Math.max(0L, TrafficStats.getUidRxBytes(Process.myUid()));
            ServiceListener listener = ConfigHolder.INSTANCE.getConfig();
            if (listener != null) {
                listener.onRangeChanged((SystemClock.elapsedRealtime() - startTime) / 1000,
                        Math.max(0L, tx - lastTx), Math.max(0L, rx - lastRx));
            }
            lastTx = tx;
            lastRx = rx;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running) {
            return START_NOT_STICKY;
        }
        if (VpnService.prepare(this) != null) {
            broadcast(this, 32);
            stopSelf();
            return START_NOT_STICKY;
        }
        running = true;
        startTime = SystemClock.elapsedRealtime();
        lastTx = Math.max(0L, TrafficStats.getUidTxBytes(Process.myUid()));
        lastRx = Math.max(0L, TrafficStats.getUidRxBytes(Process.myUid()));
        // the server stored by com.v2ray.ang.util.AngConfigManager.genStoreV2rayConfig(int)
        AngConfig.VmessBean server = new Gson().fromJson(getSharedPreferences("v2ray_ang", MODE_PRIVATE)
                .getString("pref_v2ray_config", "{}"), AngConfig.VmessBean.class);
        ServiceListener listener = ConfigHolder.INSTANCE.getConfig();
        if (listener != null) {
            listener.onServiceBound(this);
            listener.onServiceEvent(this, server.remarks);
            listener.onResult(true, server.remarks, server.guid);
        }
        broadcast(this, 31);
        handler.postDelayed(traffic, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(traffic);
        if (running) {
            running = false;
            ServiceListener listener = ConfigHolder.INSTANCE.getConfig();
            if (listener != null) {
                listener.onResult(false, "", "");
            }
            broadcast(this, 41);
        }
        stopForeground(true);
        super.onDestroy();
    }

    private static void broadcast(Context context, int key) {
        Intent intent = new Intent(AppConfig.BROADCAST_ACTION_ACTIVITY);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", key);
        context.sendBroadcast(intent);
    }

    /** Answers the messages sent with com.v2ray.ang.util.MessageUtil (1 register client, 4 stop). */
    public static class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("key", 0)) {
                case 1:
                    broadcast(context, running ? 11 : 12);
                    break;
                case 4:
                    if (running) {
                        context.stopService(new Intent(context, V2RayVpnService.class));
                    } else {
                        broadcast(context, 41);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
