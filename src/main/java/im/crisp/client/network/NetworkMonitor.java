// Stands in for the part of the Crisp chat SDK that is missing here: the network watcher and the shared HTTP client.
package im.crisp.client.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import im.crisp.client.Crisp;
import im.crisp.client.error.SdkException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

public final class NetworkMonitor {
    /**
     * Copy-on-write, so the callback loops can iterate while other threads add or remove
     * listeners.
     */
    private static final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private static OkHttpClient httpClient;
    /**
     * The one system callback fanned out to all listeners; it is set just before registration and
     * cleared right after unregistration.
     */
    private static ConnectivityManager.NetworkCallback callback;

    private NetworkMonitor() {
    }

    public interface NetworkListener {
        void onAvailable();

        void onLost();
    }

    /**
     * Builds the client on first use; synchronized so two concurrent first calls cannot create two
     * clients.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * A null id means the SDK is not configured, and a blank or whitespace-only id is invalid;
     * each case throws SdkException with its own message.
     */
    public static String getWebsiteId() throws SdkException {
        String websiteId = Crisp.getWebsiteId();
        if (websiteId == null) {
            throw new SdkException(SdkException.NOT_CONFIGURED_MESSAGE);
        }
        if (websiteId.trim().isEmpty()) {
            throw new SdkException(SdkException.INVALID_WEBSITE_ID_MESSAGE);
        }
        return websiteId;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = getManager();
        // With no context there is no manager to ask, so the network is assumed available.
        if (manager == null) return true;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only the first listener added while a context exists registers the callback; later ones just
     * join the list. A listener added without a context is kept, and a later addListener with a
     * context registers the callback.
     */
    public static synchronized void addListener(NetworkListener listener) {
        listeners.add(listener);
        ConnectivityManager manager = getManager();
        if (callback == null && manager != null) {
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The Network argument is dropped; listeners are only told that some network
                    // appeared or was lost.
                    for (NetworkListener l : listeners) l.onAvailable();
                }

                @Override
                public void onLost(Network network) {
                    for (NetworkListener l : listeners) l.onLost();
                }
            };
            manager.registerDefaultNetworkCallback(callback);
        }
    }

    /**
     * A listener added twice needs two removals, since the list keeps each add. The callback is
     * unregistered only when the list empties and a context is still present.
     */
    public static synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
        ConnectivityManager manager = getManager();
        if (listeners.isEmpty() && callback != null && manager != null) {
            manager.unregisterNetworkCallback(callback);
            callback = null;
        }
    }

    /**
     * Returns null until Crisp has a context; callers treat null as having no manager.
     */
    private static ConnectivityManager getManager() {
        Context context = Crisp.getContext();
        return context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
    }
}
