package im.crisp.client.settings;

import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.internal.model.Prelude;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Chat Settings REST API.
 */
@SuppressWarnings("unused")
public interface SettingsApi {

    /**
     * Prelude or Initial Context
     *
     * @param websiteID ID of the website.
     * @param sdkVersion String with the current SDK version.
     *
     * @return Call interface for making requests to {@link SettingsApi#getPrelude(String, String)} method.
     */
    @GET("{WEBSITE_ID}/prelude/")
    Call<Prelude> getPrelude(
            @Path("WEBSITE_ID") String websiteID,
            @Query("") String sdkVersion);

    /**
     * Chat Settings
     *
     * @param websiteID  ID of the website.
     * @param timestamp  Buster value taken from the prelude.
     *
     * @return Call interface for making requests to {@link SettingsApi#getSettings(String, long)} method.
     */
    @GET("{WEBSITE_ID}/")
    Call<ArticleEvent> getSettings(
            @Path("WEBSITE_ID") String websiteID,
            @Query("") long timestamp);

}
