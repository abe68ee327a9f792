package im.crisp.client.settings;

import android.util.Log;

import retrofit2.converter.gson.GsonConverterFactory;

import im.crisp.client.json.GsonHolder;
import im.crisp.client.Crisp;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.network.NetworkMonitor;
import im.crisp.client.error.CrispException;
import im.crisp.client.error.ParserException;
import im.crisp.client.error.SdkException;
import im.crisp.client.error.ServerException;
import im.crisp.client.internal.model.Prelude;
import im.crisp.client.internal.util.SdkInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Crisp Settings Loader. The class provides API for loading website settings.
 */
@SuppressWarnings("unused")
public final class SettingsLoader {

    // Base URL for the Chat Settings REST API
    private static final String BASE_URL = Crisp.getSettingsUrl("https://settings.crisp.chat/client/website/");

    // Crisp Settings REST logging tag
    private static final String TAG = "CrispSettingsREST";

    // Settings loading listener
    public interface SettingsListener {
        void onSettingsLoaded(ArticleEvent settings);
        void onError(Throwable error);
    }

    // Crisp Settings API class instance
    private static SettingsApi api;

    // Initializes and returns Retrofit instance.
    private static SettingsApi getApi() {
        // Created lazily and reused. Bodies go through the converter built from the Gson in
        // GsonHolder, so Prelude and ArticleEvent parsing uses the adapters registered there.
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(NetworkMonitor.getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                    .build()
                    .create(SettingsApi.class);
        }

        return api;
    }

    // Loads Chat Settings from the REST API
    public static void load(final SettingsListener listener) {
        // An SdkException raised while reading the website ID is reported to the listener, and no
        // request is sent.
        try {
            String websiteId = NetworkMonitor.getWebsiteId();
            fetchPrelude(websiteId, listener);

        } catch (SdkException e) {
            listener.onError(e);
        }
    }

    // Fetches the initial context for a particular website ID.
    private static void fetchPrelude(final String websiteId, final SettingsListener listener) {
        Log.d(TAG, "Loading prelude.");
        // Get call interface for the loaded API
        SettingsApi api = getApi();

        // Step one of two: the settings request needs the buster that this prelude returns.
        Call<Prelude> call = api.getPrelude(websiteId, SdkInfo.getVersion());

        // Add call queue and listen to response
        call.enqueue(new Callback<Prelude>() {

            @EverythingIsNonNull
            @Override
            public void onResponse(Call<Prelude> call, Response<Prelude> response) {
                Prelude prelude = response.body();

                // A missing body and a prelude with socketEnabled false both end here, and the
                // settings are then never requested.
                if (prelude == null || !prelude.socketEnabled) {
                    Throwable error = new CrispException(CrispException.SOCKET_DISABLED);
                    listener.onError(error);

                } else {
                    // Load settings once the prelude was successfully loaded
                    fetchSettings(websiteId, prelude.buster, listener);
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<Prelude> call, Throwable t) {
                Throwable error = new ServerException(t);
                listener.onError(error);
            }
        });
    }

    // Fetches the chat settings for a particular website ID.
    private static void fetchSettings(String websiteId,
                                      final long buster,
                                      final SettingsListener listener) {
        Log.d(TAG, "Loading settings.");
        // Get call interface for the loaded API
        SettingsApi api = getApi();

        // The buster from the prelude is the query value.
        final Call<ArticleEvent> call = api.getSettings(websiteId, buster);

        // Add call queue and listen to response
        call.enqueue(new Callback<ArticleEvent>() {

            @EverythingIsNonNull
            @Override
            public void onResponse(Call<ArticleEvent> call, Response<ArticleEvent> response) {
                ArticleEvent settings = response.body();

                // An empty body is reported as ParserException, not as a server error.
                if (settings != null) {
                    listener.onSettingsLoaded(settings);

                } else {
                    Throwable error = new ParserException(ParserException.EMPTY_RESPONSE_MESSAGE);
                    listener.onError(error);
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<ArticleEvent> call, Throwable t) {
                // Network failures in either step surface as ServerException.
                Throwable error = new ServerException(t);
                listener.onError(error);
            }
        });
    }

}
