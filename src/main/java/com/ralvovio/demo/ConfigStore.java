/*
 * Stores app settings in the "config" NamedStore: a rating flag, a connection counter, the last
 * fetched Version as JSON, notice state and the day-night mode. Update checks compare the stored
 * Version's code with the installed one, with at most one notice a day unless the version is
 * forced. setDayNightMode applies the mode and raises an in-memory flag that consumeThemeChanged
 * reads and clears.
 */
package com.ralvovio.demo;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.ralvovio.presentation.bean.Qrcode;
import com.ralvovio.presentation.bean.Version;
import com.ralvovio.presentation.remote.RemoteConfig;

public class ConfigStore extends NamedStore {

    private static ConfigStore instance;
    private boolean themeChanged = false;

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                instance = new ConfigStore();
            }
        }
        return instance;
    }

    public ConfigStore() {
        super("config");
    }

    public void markRated() {
        putBoolean("rated", true);
    }

    /**
     * A stored count of 0 or 1 gives false; the user counts as returning only from 2 onward.
     */
    public boolean isReturningUser() {
        int connectedTime = getInt("connected_time", 0);
        return connectedTime > 1;
    }

    public void incrementConnectedTime() {
        int connectedTime = getInt("connected_time", 0);
        putInt("connected_time", ++connectedTime);
    }

    public boolean shouldUpdate() {
        // A forced version ignores the daily limit, so this returns true even after today's
        // notice.
        return hasUpdate() && (shouldNotifyVersion() || getUpdateVersion().isForceUpload());
    }

    public boolean shouldNotifyVersion() {
        long lastNoticeTime = getLong("lastVersionNotify", 0L);
        return !TimeUtils.isSameDay(lastNoticeTime);
    }

    public boolean hasUpdate() {
        return getUpdateVersion() != null;
    }

    public void saveVersion(Version version) {
        if (!StringUtils.isEmpty(version.getUrl())) {
            String url = version.getUrl();
            // Swaps the fixed host prefix for the remote base URL, unless the two already match,
            // so the stored download URL follows the current server.
            if (url.startsWith("https://xpluto.cyou/") && !"https://xpluto.cyou/".equals(RemoteConfig.INSTANCE.getBaseUrl())) {
                String baseUrl = url.replace("https://xpluto.cyou/", RemoteConfig.INSTANCE.getBaseUrl());
                version.setUrl(baseUrl);
            }
        }
        putString("lastVersion", JsonUtils.toJson(version));
    }

    public Version getLastVersion() {
        return JsonUtils.fromJson(getString("lastVersion", "{}"), Version.class);
    }

    public Version getUpdateVersion() {
        Version version = getLastVersion();
        // Only a strictly greater version code counts; an equal code gives null.
        return version != null && version.getCode() > AndroidUtils.getVersionCode() ?
                version : null;
    }

    public Qrcode getQrCode() {
        Version version = getLastVersion();
        Qrcode qrcode = new Qrcode();
        String url = "https://t.me/pluto_theme";
        // With no stored version the content is the fixed channel link. With no QR URL it is the
        // download URL if present, else that link. Both cases are marked generable.
        if (version == null) {
            qrcode.setContent(url);
            qrcode.setGenerable(true);
            return qrcode;
        }
        if (TextUtils.isEmpty(version.getQrCodeUrl())) {
            if (!TextUtils.isEmpty(version.getUrl())) {
                url = version.getUrl();
            }
            qrcode.setContent(url);
            qrcode.setGenerable(true);
            return qrcode;
        }
        qrcode.setContent(version.getQrCodeUrl());
        qrcode.setGenerable(false);
        return qrcode;
    }

    public void saveLastNotice(String lastNotice) {
        putString("_last_notice", lastNotice);
        putLong("_last_notice_time", System.currentTimeMillis());
    }

    public boolean shouldShowNotice(String noticeString) {
        // Mode 1 always shows. Mode 2 shows once per calendar day, using the time saved by
        // saveLastNotice. Mode 3 shows when the text differs from the last saved one. Mode 0 or
        // any other value never shows.
        int noticeMode = RemoteConfig.INSTANCE.getNoticeMode();
        switch (noticeMode) {
            case 1:
                return true;
            case 2:
                long lastNoticeTime = getLong("_last_notice_time", 0L);
                return !TimeUtils.isSameDay(lastNoticeTime);
            case 3:
                String lastNotice = getString("_last_notice", "-1");
                return !lastNotice.equals(noticeString);
            case 0:
            default:
                return false;
        }
    }

    public int getDayNightMode() {
        return getInt("item_day_night_", 1);
    }

    public void setDayNightMode(int mode) {
        themeChanged = true;
        putInt("item_day_night_", mode);
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public boolean consumeThemeChanged() {
        // Read-and-clear: only the first call after setDayNightMode returns true, and the flag is
        // not persisted.
        boolean changed = themeChanged;
        themeChanged = false;
        return changed;
    }

}
