package im.crisp.client.avatar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative to the BASE_URL in AvatarLoader and must stay in step with the strings built
 * in buildOperatorAvatarUrl and buildWebsiteAvatarUrl. Size is sent as a path segment, and the
 * last parameter is the query value.
 */
public interface AvatarApi {

    /**
     * Operator Avatar.
     *
     * @param userID
     *      User ID string
     * @param size
     *      Avatar size
     * @param timestamp
     *      Current timestamp
     *
     * @return Call interface for making requests to {@link AvatarApi#getOperatorAvatar(String, int, long)} method.
     */
    @GET("avatar/operator/{USER_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getOperatorAvatar(@Path("USER_ID") String userID,
                                @Path("AVATAR_SIZE") int size,
                                @Query("") long timestamp);

    /**
     * Website Avatar.
     *
     * @param websiteID
     *      Website ID
     * @param size
     *      Avatar size
     * @param buster
     *      Current session's buster
     *
     * @return Call interface for making requests to {@link AvatarApi#getWebsiteAvatar(String, int, long)} method.
     */
    @GET("avatar/website/{WEBSITE_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getWebsiteAvatar(@Path("WEBSITE_ID") String websiteID,
                               @Path("AVATAR_SIZE") int size,
                               @Query("") long buster);

}
