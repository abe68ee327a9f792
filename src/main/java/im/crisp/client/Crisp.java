// Stands in for the part of the Crisp chat SDK that is missing here: the SDK entry: configuration, context, server addresses and the UI thread.
package im.crisp.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Crisp {
    /**
     * Posts to the main thread from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Application context only, so no activity is kept alive. It is null until initialize runs.
     */
    private static Context context;
    private static String websiteId;
    /**
     * The default path; setSocketPath replaces it, and null is stored as is.
     */
    private static String socketPath = "socket.io";
    private static String relayUrl;
    private static String settingsUrl;
    private static String imageUrl;

    private Crisp() {
    }

    /** Sets the website whose chat is opened. */
    public static void configure(String websiteId) {
        Crisp.websiteId = websiteId;
    }

    /** Keeps the application context; the chat screen calls it when it starts. */
    public static void initialize(Context context) {
        // Converts to the application context even when an activity is passed.
        Crisp.context = context.getApplicationContext();
    }

    /**
     * Points the chat at other servers (the relay, the settings and the image service); a null
     * keeps the default address written in the SDK. Call before the chat is first opened.
     */
    public static void setServiceUrls(String relayUrl, String settingsUrl, String imageUrl) {
        Crisp.relayUrl = relayUrl;
        Crisp.settingsUrl = settingsUrl;
        Crisp.imageUrl = imageUrl;
    }

    public static void setSocketPath(String socketPath) {
        Crisp.socketPath = socketPath;
    }

    /**
     * Only null falls back. An empty string is returned as the address.
     */
    public static String getRelayUrl(String defaultUrl) {
        return relayUrl != null ? relayUrl : defaultUrl;
    }

    public static String getSettingsUrl(String defaultUrl) {
        return settingsUrl != null ? settingsUrl : defaultUrl;
    }

    public static String getImageUrl(String defaultUrl) {
        return imageUrl != null ? imageUrl : defaultUrl;
    }

    public static String getWebsiteId() {
        return websiteId;
    }

    public static String getSocketPath() {
        return socketPath;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Same value as getContext.
     */
    public static Context getApplicationContext() {
        return context;
    }

    /**
     * Runs inline on the main thread but later elsewhere, so callers must not rely on it having
     * run when this returns.
     */
    public static void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
