/*
 * Fetches operator and website avatar images from the image REST API, decodes them into Bitmaps
 * and delivers them through an AvatarListener, or builds the same avatar URLs for callers that
 * load them elsewhere. Both loaders share one lazily created AvatarApi from getApi and the same
 * AVATAR_SIZE. Operator requests carry the current clock time as their query value, while website
 * requests need a cached session and carry its buster. Errors are reported to the listener rather
 * than thrown.
 */
package im.crisp.client.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.ResponseBody;

import im.crisp.client.Crisp;
import im.crisp.client.cache.DataCache;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.network.NetworkMonitor;
import im.crisp.client.error.CrispException;
import im.crisp.client.error.SdkException;
import im.crisp.client.error.ServerException;
import im.crisp.client.internal.util.SdkInfo;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Crisp Avatar Loader. The class provides API for loading operator and website avatars.
 */
@SuppressWarnings("unused")
public final class AvatarLoader {

    // Base URL for the Avatar REST API
    private static final String BASE_URL = Crisp.getImageUrl("https://image.crisp.chat/");

    // Crisp Image REST logging tag
    private static final String TAG = "CrispImageREST";

    // Avatar size requested from the image API
    private static final int AVATAR_SIZE = (int) SdkInfo.dpToPx(42);

    // Crisp Avatar API class instance
    private static AvatarApi api;

    // Avatar loading listener
    public interface AvatarListener {
        /**
         * Receives the decoded Bitmap, which is never null here.
         */
        void onAvatarLoaded(Bitmap avatar);
        /**
         * Receives a ServerException for HTTP errors, transport failures and undecodable images, a
         * CrispException when no session is cached, or an SdkException raised while building the
         * website request.
         */
        void onError(Throwable error);
    }

    // Initializes and returns Retrofit instance.
    private static AvatarApi getApi() {
        // Created on the first call and reused afterwards; no converter factory is added, so calls
        // return the raw ResponseBody, which is decoded by hand below.
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(NetworkMonitor.getHttpClient())
                    .build()
                    .create(AvatarApi.class);
        }

        return api;
    }

    // Loads an operator avatar from a remote api and return a bitmap
    public static void loadOperatorAvatar(final AvatarListener listener, String userId) {
        AvatarApi api = getApi();
        // Milliseconds since the epoch, sent as the query value, so requests made at least a
        // millisecond apart get different URLs.
        long timestamp = new Date().getTime();
        Call<ResponseBody> call = api.getOperatorAvatar(userId, AVATAR_SIZE, timestamp);
        call.enqueue(new Callback<ResponseBody>() {

            @EverythingIsNonNull
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any non-2xx status, for example 404, is reported with its HTTP code before the
                // body is read.
                if (!response.isSuccessful()) {
                    listener.onError(new ServerException(response.code()));

                } else {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        InputStream inputStream = responseBody.byteStream();
                        // decodeStream returns null when the bytes are not an image it can decode,
                        // and that case maps to the DECODING_IMAGE error below.
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);

                        if (bmp != null) {
                            listener.onAvatarLoaded(bmp);

                        } else {
                            listener.onError(new ServerException(ServerException.DECODING_IMAGE));
                        }
                    }
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as a lost connection or a timeout arrive here, wrapped
                // in a ServerException.
                listener.onError(new ServerException(t));
            }
        });
    }

    // Loads the website avatar from a remote api and return a bitmap
    public static void loadWebsiteAvatar(final AvatarListener listener) {
        // Get the current session
        Session session = DataCache.getDefault().getSession();

        // Without a cached session there is no buster, so the error is reported and no request is
        // made.
        if (session == null) {
            listener.onError(new CrispException(CrispException.NO_SESSION));
            return;
        }

        // An SdkException raised while building or queuing the request reaches onError at the
        // bottom instead of escaping to the caller.
        try {
            AvatarApi api = getApi();

            // The session buster, not the clock, is the query value, so the URL stays the same for
            // as long as the buster does.
            Call<ResponseBody> call = api.getWebsiteAvatar(
                    NetworkMonitor.getWebsiteId(),
                    AVATAR_SIZE,
                    session.getBuster());

            call.enqueue(new Callback<ResponseBody>() {

                @EverythingIsNonNull
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    // Handled like the operator callback: the HTTP code on failure, then a decoded
                    // Bitmap or the DECODING_IMAGE error on success.
                    if (!response.isSuccessful()) {
                        listener.onError(new ServerException(response.code()));

                    } else {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            InputStream inputStream = responseBody.byteStream();
                            Bitmap bmp = BitmapFactory.decodeStream(inputStream);

                            if (bmp != null) {
                                listener.onAvatarLoaded(bmp);

                            } else {
                                listener.onError(new ServerException(ServerException.DECODING_IMAGE));
                            }
                        }
                    }
                }

                @EverythingIsNonNull
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    listener.onError(new ServerException(t));
                }
            });

        } catch (SdkException e) {
            listener.onError(e);
        }
    }

    /**
     * Builds an operator avatar URL.
     *
     * @param userId
     *      User ID string.
     * @return The avatar URL, or null if it could not be built.
     */
    public static URL buildOperatorAvatarUrl(String userId) {
        // Produces BASE_URL followed by "avatar/operator/<userId>/<AVATAR_SIZE>/?<millis>", with
        // userId concatenated as given.
        try {
            return new URL(BASE_URL +
                    "avatar/" +
                    "operator" +
                    "/" + userId + "/" + AVATAR_SIZE + "/?" +
                    new Date().getTime());

        } catch (MalformedURLException e) {
            // A malformed result is only logged, and the caller gets null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a website avatar URL.
     *
     * @return The avatar URL, or null if there is no session or it could not be built.
     */
    public static URL buildWebsiteAvatarUrl() {
        // Returns null before touching the network layer when no session is cached.
        Session session = DataCache.getDefault().getSession();
        if (session == null) {
            return null;
        }

        try {
            // Follows the same path as loadWebsiteAvatar's request, with the website ID and
            // session buster in place of the user ID and clock time.
            return new URL(BASE_URL +
                    "avatar/" +
                    "website" +
                    "/" + NetworkMonitor.getWebsiteId() + "/" + AVATAR_SIZE + "/?" +
                    session.getBuster());

        } catch (MalformedURLException| SdkException e) {
            e.printStackTrace();
            return null;
        }
    }

}
