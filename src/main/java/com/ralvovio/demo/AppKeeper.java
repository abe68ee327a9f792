package com.ralvovio.demo;

import android.app.PendingIntent;
import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.ralvovio.connect.ConnectManager;
import com.ralvovio.connect.NotificationProvider;
import com.ralvovio.demo.ui.MainNewActivity;
import com.ralvovio.demo.utils.ChatHelper;
import com.ralvovio.demo.utils.CrashHandler;
import com.ralvovio.demo.utils.adv.AdsHelper;

import com.v2ray.ang.AngApplication;

import java.io.File;

import kotlin.jvm.JvmClassMappingKt;

/**
 * The Application: keeps the process-wide instance and starts the shared stores at launch.
 */
public class AppKeeper extends AngApplication {

    /**
     * Null until onCreate runs.
     */
    public static AppKeeper instance;

    public static AppKeeper getInstance() {
        return instance;
    }

    /**
     * Before onCreate this falls back to the application context. The cast throws if that context
     * is not an AppKeeper.
     */
    public static AppKeeper getInstance(Context context) {
        if (instance == null && context != null) {
            instance = (AppKeeper) context.getApplicationContext();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything below runs, so code started here that calls getInstance() finds it.
        instance = this;
        DataStore.Companion.initialize(this);
        AdsHelper.initialize(this);
        ChatHelper.INSTANCE.configure(this);
        // After registering, onRemoteConfigChanged receives "remote_config_changed" events on the
        // main thread.
        RxBus.get().register(this);
        startConnection();
        // The crash handler hands every crash on to the previous handler, so it needs one.
        if (Thread.getDefaultUncaughtExceptionHandler() != null) {
            CrashHandler.Companion.ensureInstance().init(this);
        }
    }

    /**
     * A fetched config is stored: it may carry the chat's website id, first run included.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("remote_config_changed")})
    public void onRemoteConfigChanged(String event) {
        // Runs on every config change, so configure must tolerate repeated calls.
        ChatHelper.INSTANCE.configure(this);
    }

    /**
     * Joins the VPN engine: its notification shows the app name and opens the launcher screen.
     */
    private void startConnection() {
        LineConnectionManager connection = new LineConnectionManager();
        // initialize takes a Kotlin class, hence the conversion from the Java class.
        connection.initialize(this, JvmClassMappingKt.getKotlinClass(MainNewActivity.class));
        connection.setProvider(new NotificationProvider() {
            @Override
            public int getTitleResId() {
                return R.string.app_name;
            }

            @Override
            public int getIconResId() {
                return R.drawable.ic_logo_notification;
            }

            @Override
            public PendingIntent getContentIntent() {
                // Android 12 and later require PendingIntents to state their mutability.
                return PendingIntent.getActivity(AppKeeper.this, 0,
                        getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            }
        });
        // Handed over only after the provider is set, so the engine never sees the connection
        // without one.
        ConnectManager.INSTANCE.setConnectProvider(connection);
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public boolean isTestMode() {
        return DebugFlags.DEBUG;
    }

    /**
     * Backend flavour of the panel this client talks to.
     */
    public String getBackendType() {
        return "v2b";
    }

    /**
     * Directory for crash logs, ending with a separator.
     */
    public String getLogPath() {
        // The external files directory is null when shared storage is unavailable, and logs then
        // go under internal storage.
        File dir = getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(getFilesDir(), "log");
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public String getCachePath() {
        // Unlike getLogPath, this has no trailing separator.
        return getCacheDir().getAbsolutePath();
    }
}
