/*
 * Builds one Retrofit 1 client on first request and reuses it for every later caller, with
 * callbacks receiving the parsed models. Each request passes through an interceptor that asks
 * BaseRepository for the token at send time, so one adapter keeps working across token changes.
 * The nested classes give the callbacks their concrete types: plain reply shapes, a feed page of
 * FeedEntry, a connection reply that parses its status on read, and the join and leave body. Most
 * endpoints name their target by a type and an id in the path, both supplied by the caller.
 */
package net.fenratix.android.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.api.responses.ActivityResponse;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.Resource;
import net.fenratix.android.api.responses.Response;
import net.fenratix.android.api.responses.ResultList;
import net.fenratix.android.feed.FeedManager;
import net.fenratix.android.feed.models.Comment;
import net.fenratix.android.feed.models.CommentList;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.models.GenericFeedPaginatedResponse;
import net.fenratix.android.groups.Group;
import net.fenratix.android.groups.GroupEntry;
import net.fenratix.android.groups.GroupsManager;
import net.fenratix.android.groups.pinnedmessage.PinnedMessage;
import net.fenratix.android.utils.ProguardKeep;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedString;

/**
 * The callback-style API of the older feed and group screens (Retrofit 1). Requests carry the
 * user's OAuth token like the newer services, and bodies use the same Gson.
 */
public final class MSApi {

    private static MSApiService service;

    private MSApi() {
    }

    /**
     * Synchronized so two first calls cannot each build an adapter; whichever enters first sets
     * service and the other returns that same one.
     */
    public static synchronized MSApiService getService() {
        if (service == null) {
            // The lambda runs for every request, not once, so it always reads the token
            // BaseRepository holds at that moment.
            RequestInterceptor authorization = request -> {
                OAuthToken token = BaseRepository.getValidOAuthToken();
                // TextUtils.isEmpty is true for null and for empty text; in both cases the request
                // goes out without an Authorization header.
                if (!TextUtils.isEmpty(token.getAccessToken())) {
                    request.addHeader("Authorization", "Bearer " + token.getAccessToken());
                }
            };
            // The base URL is read once, here, when the adapter is built; a later change to
            // BaseRepository.getBaseUrl does not reach this cached service.
            service = new RestAdapter.Builder()
                    .setEndpoint(BaseRepository.getBaseUrl())
                    .setConverter(new GsonConverter(BaseRepository.getGson()))
                    .setRequestInterceptor(authorization)
                    .build()
                    .create(MSApiService.class);
        }
        return service;
    }

    /**
     * Void methods with a Callback run asynchronously and report success or failure to it; a
     * method that returns its type, such as getCounters, runs on the calling thread instead.
     */
    public interface MSApiService {

        // Feed

        @GET("/api/profile/feeds/content")
        void getFeed(@Query("next") String nextPageToken,
                     Callback<ActivityResponse<FeedPaginatedResponse>> callback);

        /**
         * Same path as getFeed and searchFeedPage; this one asks by page number rather than by a
         * next token.
         */
        @GET("/api/profile/feeds/content")
        void getFeedPage(@Query("page") int page,
                         Callback<ActivityResponse<FeedPaginatedResponse>> callback);

        /**
         * The following feed pages by number and parses into the same FeedPaginatedResponse as the
         * content feed.
         */
        @GET("/api/profile/feeds/following")
        void getFollowingFeedPage(@Query("page") int page,
                                  Callback<ActivityResponse<FeedPaginatedResponse>> callback);

        /**
         * The filter travels as the text body.
         */
        @POST("/api/profile/feeds/content")
        void searchFeedPage(@Body TypedString filter, @Query("page") int page,
                            Callback<ActivityResponse<FeedPaginatedResponse>> callback);

        /**
         * Retrofit 1 leaves a null query value out of the URL, so a null specialtyId sends the
         * request without a category.
         */
        @GET("/api/profile/feeds/cases")
        void getSpecialtyFeed(@Query("category") String specialtyId,
                              Callback<ActivityResponse<FeedPaginatedResponse>> callback);

        /**
         * This overload adds the next query to the same path and category, for pages after the
         * first request.
         */
        @GET("/api/profile/feeds/cases")
        void getSpecialtyFeed(@Query("next") String nextPageToken, @Query("category") String specialtyId,
                              Callback<ActivityResponse<FeedPaginatedResponse>> callback);

        /**
         * Blocks; throws RetrofitError when the request fails.
         */
        @GET("/api/profile/feeds/activity/counters")
        Resource<FeedManager.Counters> getCounters();

        /**
         * Form-encoded, so the boolean goes as the text true or false in the following field; one
         * endpoint serves both following and unfollowing.
         */
        @FormUrlEncoded
        @POST("/api/profile/follows/out/{target_type}/{target_id}")
        void setFollow(@Path("target_type") String targetType, @Path("target_id") String targetId,
                       @Field("following") boolean following, Callback<FollowResponse> callback);

        /**
         * Shares its path with getGroupEntry; only the declared callback type decides whether Gson
         * parses a CommentedFeedEntry or a GroupEntry.
         */
        @GET("/api/profile/feeds/{target_type}/{target_id}")
        void getCaseEntry(@Path("target_type") String targetType, @Path("target_id") String targetId,
                          Callback<Resource<CommentedFeedEntry>> callback);

        /**
         * Comments come a page at a time; the page number goes in the query.
         */
        @GET("/api/profile/feeds/{target_type}/{target_id}/comments")
        void getCaseComments(@Path("target_type") String targetType, @Path("target_id") String targetId,
                             @Query("page") int page, Callback<CommentList> callback);

        /**
         * The Comment is converted to JSON by the shared Gson, and the reply is parsed as a
         * CommentList.
         */
        @POST("/api/profile/feeds/{target_type}/{target_id}/comments")
        void postComment(@Path("target_type") String targetType, @Path("target_id") String targetId,
                         @Body Comment comment, Callback<CommentList> callback);

        /**
         * Same members path as getGroupMembers; the target type in the path decides whose members
         * come back.
         */
        @GET("/api/profile/feeds/{target_type}/{target_id}/members")
        void getUsers(@Path("target_type") String targetType, @Path("target_id") String targetId,
                      @Query("page") int page, Callback<ResultList<BasicUser>> callback);

        // Groups and institutions

        @GET("/api/profile/feeds/groups")
        void getGroupFeed(@Query("page") int page, Callback<Resource<GroupsManager.GroupsFeedResponse>> callback);

        /**
         * Institutions share the GroupsFeedResponse shape with getGroupFeed.
         */
        @GET("/api/profile/feeds/institutions")
        void getInstitutionFeed(@Query("page") int page, Callback<Resource<GroupsManager.GroupsFeedResponse>> callback);

        /**
         * The user id fills the path, and the page selects which part of the combined groups and
         * institutions list is returned.
         */
        @GET("/api/profile/feeds/user/{user_id}/groups-and-institutions")
        void getGroupsByUser(@Path("user_id") String userId, @Query("page") int page,
                             Callback<ResultList<Group>> callback);

        @GET("/api/profile/feeds/{target_type}/{target_id}")
        void getGroupEntry(@Path("target_type") String targetType, @Path("target_id") String targetId,
                           Callback<Resource<GroupEntry>> callback);

        /**
         * Same path as getInstitutionActivity; the caller's target_type is what tells the two
         * apart.
         */
        @GET("/api/profile/feeds/{target_type}/{target_id}/activity")
        void getGroupActivity(@Path("target_type") String targetType, @Path("target_id") String targetId,
                              @Query("page") int page,
                              Callback<Resource<GroupsManager.GroupsActivityResponse>> callback);

        /**
         * Updates parse into the same GroupsActivityResponse as the activity endpoint.
         */
        @GET("/api/profile/feeds/{target_type}/{target_id}/updates")
        void getGroupActivityUpdates(@Path("target_type") String targetType, @Path("target_id") String targetId,
                                     @Query("page") int page,
                                     Callback<Resource<GroupsManager.GroupsActivityResponse>> callback);

        @GET("/api/profile/feeds/{target_type}/{target_id}/activity")
        void getInstitutionActivity(@Path("target_type") String targetType, @Path("target_id") String targetId,
                                    @Query("page") int page,
                                    Callback<Resource<GroupsManager.GroupsActivityResponse>> callback);

        /**
         * The member list pages by number into a ResultList of BasicUser.
         */
        @GET("/api/profile/feeds/{target_type}/{target_id}/members")
        void getGroupMembers(@Path("target_type") String targetType, @Path("target_id") String targetId,
                             @Query("page") int page, Callback<ResultList<BasicUser>> callback);

        @FormUrlEncoded
        @POST("/api/profile/muting/{target_type}/{target_id}")
        void setMuted(@Path("target_id") String targetId, @Path("target_type") String targetType,
                      @Field("muted") boolean muted, Callback<MutedResponse> callback);

        /**
         * The answer is a ConnectionResponse, whose getStatus gives the status the server reports
         * after the change.
         */
        @FormUrlEncoded
        @POST("/api/profile/connections/{target_type}/{target_id}")
        void setConnected(@Path("target_type") String targetType, @Path("target_id") String targetId,
                          @Field("connect") boolean connect, Callback<ConnectionResponse> callback);

        // Connections: the signed-in user's own, and another user's public list
        @GET("/api/profile/connections/user")
        void getConnections(@Query("page") int page, Callback<ResultList<BasicUser>> callback);

        /**
         * Another user's list lives under /api/connections rather than /api/profile, with that
         * user's id in the path.
         */
        @GET("/api/connections/user/{target_id}")
        void getUserConnections(@Path("target_id") String userId, @Query("page") int page,
                                Callback<ResultList<BasicUser>> callback);

        /**
         * The body carries only the user id that UserRequestBody took from the BasicUser.
         */
        @POST("/api/groups/{id}/join")
        void joinGroup(@Path("id") String groupId, @Body UserRequestBody user, Callback<Response> callback);

        /**
         * Leaving uses the same body shape as joining, posted to the leave path.
         */
        @POST("/api/groups/{id}/leave")
        void leaveGroup(@Path("id") String groupId, @Body UserRequestBody user, Callback<Response> callback);

        /**
         * Institutions take the same join and leave bodies as groups, under their own path.
         */
        @POST("/api/institutions/{id}/join")
        void joinInstitution(@Path("id") String institutionId, @Body UserRequestBody user, Callback<Response> callback);

        @POST("/api/institutions/{id}/leave")
        void leaveInstitution(@Path("id") String institutionId, @Body UserRequestBody user, Callback<Response> callback);

        /**
         * The PinnedMessage goes as a JSON body through the shared Gson.
         */
        @POST("/api/groups/{id}/pinned-message")
        void setGroupPinnedMessage(@Path("id") String groupId, @Body PinnedMessage message, Callback<Response> callback);

        @POST("/api/institutions/{id}/pinned-message")
        void setInstitutionPinnedMessage(@Path("id") String institutionId, @Body PinnedMessage message,
                                         Callback<Response> callback);

        /**
         * Sends an empty body, which clears the pin.
         */
        @FormUrlEncoded
        @POST("/api/groups/{id}/pinned-message")
        void clearGroupPinnedMessage(@Field("body") String body, @Path("id") String groupId, Callback<Response> callback);

        /**
         * The first argument fills the form field body and the second the id; posting to the same
         * path as setInstitutionPinnedMessage, only as a form.
         */
        @FormUrlEncoded
        @POST("/api/institutions/{id}/pinned-message")
        void clearInstitutionPinnedMessage(@Field("body") String body, @Path("id") String institutionId,
                                           Callback<Response> callback);
    }

    /**
     * A page of the case feed.
     */
    @ProguardKeep
    public static class FeedPaginatedResponse extends GenericFeedPaginatedResponse<FeedEntry> {
    }

    /**
     * Adds nothing to Reply; the named subclass gives setFollow's callback its own type.
     */
    @ProguardKeep
    public static class FollowResponse extends Reply {
    }

    @ProguardKeep
    public static class MutedResponse extends Reply {
    }

    @ProguardKeep
    public static class ConnectionResponse extends Reply {
        /**
         * Kept as the server's text; getStatus converts it on every call.
         */
        @SerializedName("connection_status")
        private String connectionStatus;

        /**
         * Never null: a missing status reads as NOT_CONNECTED.
         */
        public ConnectionStatus getStatus() {
            return ConnectionStatus.fromName(connectionStatus);
        }
    }

    /**
     * The user a join or leave request is made for.
     */
    @ProguardKeep
    public static class UserRequestBody {
        /**
         * Final and set once, so the body always names the user it was built for.
         */
        @SerializedName("user_id")
        private final String userId;

        /**
         * getId is read at construction, so a later change to the BasicUser does not alter this
         * body.
         */
        public UserRequestBody(BasicUser user) {
            this.userId = user.getId();
        }
    }
}
