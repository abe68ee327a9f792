/*
 * Keeps a foreground-service notification in step with VPN state and traffic. update and
 * onServiceEvent feed setState. On Connected, setState records the connect time, tells VpnManager
 * and refreshes the notification; on Stopped, Stopping or Idle it tells VpnManager of the
 * disconnect. updateTraffic rebuilds the content text from a TrafficStats. The builder and its
 * big-text style are created lazily once and then reused, and each refresh reposts through
 * startForeground, so nothing shows until a service has been stored. Subclasses supply
 * getIconResId and getContentIntent, which this class calls but does not define.
 */
package com.ralvovio.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import com.ralvovio.demo.DebugLog;
import com.ralvovio.demo.StringUtils;
import com.ralvovio.demo.TimeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class VpnNotificationController implements NotificationProvider {

    private NotificationCompat.Builder builder;
    private NotificationCompat.BigTextStyle bigTextStyle;

    /**
     * Current vpn state.
     */
    private VpnState state = VpnState.Idle;

    /**
     * Current server name.
     */
    private String serverName = "";

    /**
     * App context.
     */
    private Context context;

    /**
     * Current service.
     */
    private Service service;

    /**
     * Connected time.
     */
    private long connectTime;

    /**
     * Sum of upload and download byte totals from the last traffic update; formatTotalTraffic
     * reads it.
     */
    private long totalTraffic;

    protected VpnNotificationController(Context context) {
        this.context = context;
    }

    /**
     * The service is stored before setState runs, because the refresh inside setState calls
     * startForeground(service), which does nothing while service is null.
     */
    public void onServiceEvent(Service service, String serverName) {
        this.service = service;
        this.serverName = serverName;
        setState(VpnState.Connected);
    }

    public void update(VpnState state, String currentServerName, String msg) {
        // firstNonEmpty keeps the previous server name when currentServerName is empty.
        this.serverName = StringUtils.firstNonEmpty(currentServerName, serverName);
        setState(state);
    }

    public void updateTraffic(Long vpnTime, TrafficStats stats) {
        updateNotification(stats);
    }

    public void startForeground(Service service) {
        if (service != null) {
            // The same notification id is used on every call, so repeated refreshes replace one
            // notification rather than adding new ones.
            service.startForeground(10022, getNotificationBuilder().build());
        }
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        if (builder == null) {
            // From Android O a notification needs a channel. The channel is created before the
            // builder that names it, and both use the same id string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelName = "mars-vpn";
                NotificationChannel chan = new NotificationChannel("mars-vpn", channelName, NotificationManager.IMPORTANCE_LOW);
                chan.enableLights(false);
                chan.enableVibration(false);
                chan.setVibrationPattern(new long[]{0L});
                chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                chan.canShowBadge();
                chan.getGroup();
                chan.setBypassDnd(true);
                notificationManager.createNotificationChannel(chan);
                builder = new NotificationCompat.Builder(context, "mars-vpn");
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setVibrate(null);
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
            builder.setWhen(0L);
            builder.setLargeIcon(getLargeIcon());
            builder.setSubText(context.getApplicationContext().getApplicationInfo().name);
            builder.setContentIntent(getContentIntent());
            builder.setSmallIcon(getIconResId());
            builder.setShowWhen(false);
            // bigTextStyle is assigned only here. updateNotification and refreshNotification
            // therefore call getNotificationBuilder before they touch it.
            bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        }
        return builder;
    }

    private void setState(VpnState state) {
        DebugLog.debugDefault("VC:checkedStateChanged " + state.toString());
        this.state = state;
        switch (this.state) {
            case Connected:
                try {
                    // Stored in whole seconds; updateNotification measures the connected duration
                    // from this value.
                    this.connectTime = currentTimeSeconds();
                    VpnManager.INSTANCE.onConnected();
                    refreshNotification();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Stopped and Stopping fall through to Idle and share one branch.
            case Stopped:
            case Stopping:
            case Idle:
                resetTraffic();
                VpnManager.INSTANCE.onDisconnected();
                break;
            default:
                break;
        }
    }

    private void resetTraffic() {

    }

    private boolean isConnected() {
        return state == VpnState.Connected;
    }

    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private void updateNotification(TrafficStats stats) {
        totalTraffic = stats.getTotalUpload() + stats.getTotalDownload();
        // The abs call keeps the duration positive if the clock moved backwards. For example,
        // connectTime 1000 and now 1065 give 65 seconds.
        long duration = Math.abs(currentTimeSeconds() - connectTime);
        String upload = Formatter.formatFileSize(context, stats.getUploadSpeed()) + "/s";
        String download = Formatter.formatFileSize(context, stats.getDownloadSpeed()) + "/s";
        String content = context.getString(ResourceIds.StringIds.notification_vpn_connect_content_traffic, upload, download, formatTotalTraffic(), TimeUtils.formatDuration(duration));
        getNotificationBuilder().setContentText(content);
        // The collapsed text keeps the "||" separators; the expanded view splits on them, so
        // "A||B" becomes "A" and "B" on two lines.
        bigTextStyle.bigText(TextUtils.join("\n", content.split("\\|\\|")));
        refreshNotification();
    }

    private String formatTotalTraffic() {
        // Bytes become megabytes, and the result switches to gigabytes at 1024 MB. For example,
        // 5,242,880 bytes gives "5.00M", and 2,147,483,648 bytes gives 2048 MB, which becomes
        // "2.00G". Both are rounded HALF_UP to two places.
        float mb = totalTraffic / 1024f / 1024f;
        if (mb < 1024) {
            return new BigDecimal(mb).setScale(2, RoundingMode.HALF_UP).toString() + "M";
        } else {
            return new BigDecimal(mb / 1024f).setScale(2, RoundingMode.HALF_UP).toString() + "G";
        }
    }

    private void refreshNotification() {
        // When not connected, the content is replaced by idle text and the big text is cleared, so
        // stale traffic figures do not stay on screen.
        getNotificationBuilder().setContentTitle(isConnected() ?
                context.getString(ResourceIds.StringIds.notification_vpn_connected_title, getDisplayServerName()) :
                context.getString(ResourceIds.StringIds.notification_vpn_idle_title));
        if (!isConnected()) {
            builder.setContentText(context.getString(ResourceIds.StringIds.notification_vpn_idle_content, getAppName()));
            bigTextStyle.bigText("");
        }
        startForeground(service);
    }

    private String getDisplayServerName() {
        // Prefers the line name from ConnectManager, then the stored serverName, and falls back to
        // "".
        return StringUtils.firstNonEmpty(ConnectManager.INSTANCE.getCurrentLineNameOrEmpty(), serverName, "");
    }

    /**
     * The notification icon as a bitmap; null when it is not a bitmap resource.
     */
    protected Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(context.getResources(), getIconResId());
    }

    private String getAppName() {
        // Any exception yields an empty string. The same field also fills the builder's subtext.
        try {
            return context.getApplicationContext().getApplicationInfo().name;
        } catch (Exception e) {
            return "";
        }
    }
}
