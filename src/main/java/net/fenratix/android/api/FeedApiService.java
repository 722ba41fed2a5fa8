/*
 * Declares the Retrofit HTTP endpoints for feeds, profiles, groups, cases, comments, network and
 * verification, with the URL path templates kept as interface constants that the annotations refer
 * to. Retrofit fills each {placeholder} from the matching @Path argument, appends @Query
 * arguments, and builds form, multipart or JSON bodies from @Field, @Part and @Body arguments.
 * Several paths are shared by more than one method, and the response model is then chosen by which
 * method the caller uses. Paths without a leading slash are resolved against the client's base
 * URL.
 */
package net.fenratix.android.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.CaseEntriesResponse;
import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.GeneralApiResult;
import net.fenratix.android.api.responses.GroupsTargetResponse;
import net.fenratix.android.api.responses.MutedReply;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.api.responses.Tip;
import net.fenratix.android.api.responses.VisibilityReply;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.Poll;
import net.fenratix.android.cases.models.PollVote;
import net.fenratix.android.consent.Consent;
import net.fenratix.android.feed.activities.updates.GrantGroupJoinRequestPayload;
import net.fenratix.android.feed.liking.LikesReply;
import net.fenratix.android.feed.liking.PostLikeReply;
import net.fenratix.android.feed.models.Comment;
import net.fenratix.android.feed.models.CommentPaginatedReply;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.models.UpdatesFeedResponse;
import net.fenratix.android.feed.models.UploadDocumentReply;
import net.fenratix.android.feed.models.ValidateEmailReply;
import net.fenratix.android.feed.models.VerificationIdResponse;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.launch.verification.JobTitle;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.options.NotificationGroup;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupEntriesResponse;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.orgs.models.GroupUpdatesResponse;
import net.fenratix.android.profile.UserTargetResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import kotlin.coroutines.Continuation;

/**
 * The HTTP endpoints used by the feed, profile, case and network screens. The Observable methods return a
 * reactive source. The methods ending in Suspend take a continuation as the last parameter.
 */
public interface FeedApiService {

    //Target feeds
    String TARGET = "api/profile/feeds/{target_type}/{target_id}";
    String ACTION_TARGET_CASES = "api/profile/feeds/{target_type}/{target_id}/cases";
    String ACTION_TARGET_FOLLOWERS = "api/follows/in/{target_type}/{target_id}";
    String ACTION_TARGET_MEMBERS = "api/profile/feeds/{target_type}/{target_id}/members";
    String TARGET_GROUPS = "api/profile/feeds/{target_type}";
    String ACTION_TARGET_UPDATES = "api/profile/feeds/{target_type}/{target_id}/updates";
    String ACTIVITY_COUNTERS = "api/profile/feeds/activity/counters";
    String FEED_CONTENT = "api/profile/feeds/content";
    String CASES_FEED_CONTENT = "api/profile/feeds/cases";
    String UPDATES_FEED = "api/profile/feeds/updates";
    String COMMENTED_FEED = "api/profile/feeds/commented";
    String ACTION_TARGET_INVITE = "api/profile/connections/{group_type}/{target_id}/invite";
    /**
     * This template has the same shape as TARGET, only with a {case-id} placeholder, so both reach
     * the same URL for the same values.
     */
    String ACTION_TARGET_SUGGESTED_CASES = "api/profile/feeds/{target_type}/{case-id}";

    String ACTION_TARGET_COLLEAGUE_MEMBERSHIP = "api/profile/feeds/{target_type}/{target_id}/colleague-membership";
    String ACTION_TARGET_MEMBERS_FOR_INVITE = "api/profile/feeds/{target_type}/{target_id}/members-for-invite";
    String ACTION_FOLLOW = "api/profile/follows/out/{target_type}/{target_id}";
    String ACTION_CONNECT = "api/profile/connections/{target_type}/{target_id}";
    String ACTION_MUTE = "api/profile/muting/{target_type}/{target_id}";
    /**
     * Three placeholders make the group type, group id and the final action segment all
     * caller-chosen, so one method serves several moderation actions.
     */
    String ACTION_MODERATION = "api/{group_type}/{group_id}/{action}";
    String ACTION_REPORT = "api/report/{target_type}/{target_id}";

    //Network

    String CONNECTIONS_INVITES = "api/profile/connections/{group_type}/{target_id}/invites";

    String CONNECTIONS_PENDING_INVITES = "api/profile/connections/pending/invites";
    String CONNECTIONS_USER = "api/profile/connections/user";

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL, unlike the other templates here.
     */
    String USER_BLOCK = "/api/block/user/{id}";

    String PRIVATE_FOLLOWERS = "api/profile/follows/in/user";

    String FOLLOWING_OUT_USER = "api/profile/follows/out/user";

    /**
     * Unlike the profile-prefixed paths, this one has no profile segment and takes a user's id in
     * the path.
     */
    String PUBLIC_CONNECTIONS = "api/connections/user/{target_id}";

    String UPDATE_EMAIL = "api/profile/update-email";
    String RESEND_PRO_EMAIL = "api/profile/resend-pro-email";

    String NETWORK_SUGGEST = "api/profile/network/suggest/user";
    String NETWORK_SEARCH = "api/network/search";

    //Activity

    String SUGGESTED_GROUPS = "api/profile/feeds/{target_type}/suggest";

    String TIPS = "api/tips";

    String SEARCH = "api/search";

    String CATEGORIES = "api/categories";

    String TARGET_SEARCH = "api/{target_type}/search"; //for groups and institutions

    //Moderation

    String SET_UPDATE_VISIBILITY = "api/profile/feeds/updates/visibility/{update_id}";

    //Cases

    String FOLLOWING_CASES = "api/profile/feeds/user/{user_id}/cases/following";
    String GROUPS_INSTITUTION = "api/profile/feeds/user/{user_id}/groups-and-institutions";

    //Notifications

    String NOTIFICATION_PREFERENCES = "api/profile/preferences/notifications";

    //My Cases

    String PUBLISHED_CASES = "api/profile/feeds/my-cases/published";

    //Job titles and positions

    String JOB_TITLE = "api/job-titles";
    String SUGGEST_JOB_TITLES = "api/job-titles/suggest";
    String SEARCH_JOB_TITLES = "api/job-titles/search";
    String VERIFICATION_DOC = "api/profile/verification-id";
    String VERIFICATION_ID = "api/profile/verification-ids";
    /**
     * Same string as TARGET, so methods using either constant hit identical URLs.
     */
    String USER_TARGET = "api/profile/feeds/{target_type}/{target_id}";
    String EMAIL_VALIDATE = "api/trusted-domains/validate";
    String COMMENTS = "api/cases/{case_id}/comments";
    String CASE_VIEWERS = "api/profile/cases/{case_id}/viewers";
    String COMMENT_LIKES = "api/cases/{case_id}/comments/{comment_id}/likes";
    String CASE_FILE = "api/profile/cases/{case_id}/files";
    String CASE_DOWNLOAD = "api/profile/cases/{case_id}/files/{file_id}";
    String CONSENT = "api/consent/store";
    String PDF = "pdf";
    String POLL = "api/polls/{poll_id}";

    String CASE_STORE = "api/profile/cases/store";
    String CASE_GET = "api/profile/cases/{case_id}";

    //User Data
    @GET(USER_TARGET)
    Observable<ResponseReply<UserTargetResponse>> getTargetFeed(@Path(value = "target_type") String type,
                                                         @Path(value = "target_id") String targetId);
    /**
     * The include query is left out of the URL when null, since Retrofit omits null query values;
     * a Continuation as the last parameter is the form Retrofit treats as a Kotlin suspend call,
     * with the result delivered through it.
     */
    @GET(USER_TARGET)
    Object getTargetWithIncludeSuspend(@Path(value = "target_type") String type,
                                       @Path(value = "target_id") String targetId,
                                       @Query(value = "include") String include,
                                       Continuation<? super ResponseReply<GroupsTargetResponse>> cont);

    /**
     * Same request as the suspend variant above, delivered through an Observable.
     */
    @GET(USER_TARGET)
    Observable<ResponseReply<GroupsTargetResponse>> getTargetWithInclude(@Path(value = "target_type") String type,
                                                                  @Path(value = "target_id") String targetId,
                                                                  @Query(value = "include") String include);
    @GET(GROUPS_INSTITUTION)
    Observable<ResponseReply<GroupEntriesResponse>> getUserGroupsAndInstitutions(@Path(value = "user_id") String userId);

    /**
     * Boxed Integer and String queries may be null and are then left out; each element of types
     * becomes its own pair, for example type[]=case&type[]=post.
     */
    @GET(SEARCH)
    Observable<ResultPaginatedReply<FeedEntry>> searchFeedEntries(@Query(value = "q") String q,
                                                           @Query(value = "category") String category,
                                                           @Query(value = "page") Integer page,
                                                           @Query(value = "type[]") List<String> types);

    /**
     * The primitive page is always sent, so page 0 still appears in the URL.
     */
    @GET(FEED_CONTENT)
    Observable<ActivityReply<FeedEntriesResponse>> getFeedContent(@Query(value = "page") int page);

    /**
     * Reads into the generic GeneralApiResult rather than the typed ActivityReply used by
     * getFeedContent.
     */
    @GET(FEED_CONTENT)
    Object getFeedContentSuspend(@Query("page") int page,
                                 Continuation<? super GeneralApiResult> cont);

    /**
     * Filters travel as a multipart part named filters while the page stays in the query string;
     * the RequestBody's own content type is sent with the part.
     */
    @Multipart
    @POST(FEED_CONTENT)
    Observable<ActivityReply<FeedEntriesResponse>> getFilteredFeedContent(@Part("filters") RequestBody filters,
                                                                   @Query("page") int page);

    @Multipart
    @POST(FEED_CONTENT)
    Object getFilteredFeedContentSuspend(@Part("filters") RequestBody filters,
                                         @Query("page") int page,
                                         Continuation<? super GeneralApiResult> cont);

    /**
     * The cases feed after the given cursor, of one specialty when a category is given.
     */
    @GET(CASES_FEED_CONTENT)
    Observable<ActivityReply<FeedEntriesResponse>> getFeed(@Query(value = "next") String next,
                                                    @Query(value = "category") String category,
                                                    @Query(value = "per_page") Integer perPage);

    /**
     * Same endpoint as getFeed, paged by number and narrowed by a search term instead of a cursor.
     */
    @GET(CASES_FEED_CONTENT)
    Observable<ActivityReply<FeedEntriesResponse>> getFeedCases(@Query(value = "q") String q,
                                                         @Query(value = "category") String category,
                                                         @Query(value = "page") Integer page);

    /**
     * TARGET serves getTargetEntry, getFeedEntrySuspend and getCommentedEntry, which differ only
     * in the model the JSON is read into.
     */
    @GET(TARGET)
    Observable<ResponseReply<GroupEntry>> getTargetEntry(@Path(value = "target_type") String targetType,
                                                  @Path(value = "target_id") String targetId);

    @GET(TARGET)
    Object getFeedEntrySuspend(@Path(value = "target_type") String type,
                               @Path(value = "target_id") String targetId,
                               Continuation<? super ResponseReply<CommentedFeedEntry>> cont);

    /**
     * target_type and target_id fill the path while page goes in the query, so group, 5 and 2 give
     * api/profile/feeds/group/5/cases?page=2.
     */
    @GET(ACTION_TARGET_CASES)
    Observable<ResponseReply<FeedEntriesResponse>> getTargetCases(@Path(value = "target_type") String type,
                                                           @Path(value = "target_id") String targetId,
                                                           @Query("page") int page);

    @GET(ACTION_TARGET_CASES)
    Object getTargetCasesSuspend(@Path(value = "target_type") String type,
                                 @Path(value = "target_id") String targetId,
                                 @Query("page") int page,
                                 Continuation<? super GeneralApiResult> cont);

    /**
     * A Single delivers one reply or one error, with no separate completion signal.
     */
    @GET(ACTION_TARGET_SUGGESTED_CASES)
    Single<ResponseReply<CommentedFeedEntry>> getCommentedFeedEntry(@Path(value = "target_type") String type,
                                                               @Path(value = "case-id") String id);

    @GET(TARGET)
    Observable<ResponseReply<CommentedFeedEntry>> getCommentedEntry(@Path(value = "target_type") String type,
                                                             @Path(value = "target_id") String id);

    @GET(ACTIVITY_COUNTERS)
    Observable<ResponseReply<FeedRepository.Counters>> getActivityCounters();

    /**
     * The same counters, read into the older feed repository's counters.
     */
    @GET(ACTIVITY_COUNTERS)
    Observable<ResponseReply<net.fenratix.android.feed.FeedRepository.Counters>> getCounters();


    @GET(COMMENTED_FEED)
    Observable<ActivityReply<FeedEntriesResponse>> getCommentedFeed(@Query("page") int page);

    /**
     * The updates feed reads into UpdatesFeedResponse, a different payload from the case feeds
     * above.
     */
    @GET(UPDATES_FEED)
    Observable<ActivityReply<UpdatesFeedResponse>> getUpdatesFeed(@Query("page") int page);

    /**
     * The suspend and Observable forms of target updates take the same path values and page, so
     * callers can switch style without changing arguments.
     */
    @GET(ACTION_TARGET_UPDATES)
    Object getTargetUpdatesSuspend(@Path(value = "target_type") String type,
                                   @Path(value = "target_id") String targetId,
                                   @Query("page") int page,
                                   Continuation<? super ResponseReply<GroupUpdatesResponse>> cont);

    @GET(ACTION_TARGET_UPDATES)
    Observable<ResponseReply<GroupUpdatesResponse>> getTargetUpdatesPage(@Path(value = "target_type") String type,
                                                                  @Path(value = "target_id") String targetId,
                                                                  @Query("page") int page);

    @FormUrlEncoded
    @POST(RESEND_PRO_EMAIL)
    Observable<ValidateEmailReply> resendProEmail(@Field("email") String email);

    /**
     * Suspend twin of resendProEmail, sending the same email field.
     */
    @FormUrlEncoded
    @POST(RESEND_PRO_EMAIL)
    Object resendProEmailSuspend(@Field("email") String email,
                                 Continuation<? super ValidateEmailReply> cont);

    /**
     * Posts the email to the trusted-domain check, reading the same ValidateEmailReply shape as
     * the resend call.
     */
    @FormUrlEncoded
    @POST(EMAIL_VALIDATE)
    Observable<ValidateEmailReply> validateTrustedDomain(@Field("email") String email);

    @FormUrlEncoded
    @POST(EMAIL_VALIDATE)
    Object validateTrustedDomainSuspend(@Field("email") String email,
                                 Continuation<? super ValidateEmailReply> cont);

    /**
     * Reads into UserResultPaginatedReply rather than the generic ResultPaginatedReply, as
     * getColleagueMembership does.
     */
    @GET(ACTION_TARGET_MEMBERS_FOR_INVITE)
    Observable<UserResultPaginatedReply> searchMembersForInvite(@Path(value = "target_type") String targetType,
                                                         @Path(value = "target_id") String targetId,
                                                         @Query(value = "q") String q);

    /**
     * Categories are also fetched by getCategoriesList below; both read CategoryReply of
     * PlainCategory from the same path.
     */
    @GET(CATEGORIES)
    Object getCategoriesSuspend(Continuation<? super CategoryReply<PlainCategory>> cont);

    /**
     * The target_type value picks the search endpoint, so groups gives api/groups/search.
     */
    @GET(TARGET_SEARCH)
    Observable<ResultPaginatedReply<Group>> searchGroups(@Path(value = "target_type") String targetType,
                                                  @Query(value = "q") String q, @Query(value = "page") int page);

    @GET(TARGET_SEARCH)
    Object searchGroupsSuspend(@Path(value = "target_type") String targetType,
                         @Query(value = "q") String q, @Query(value = "page") int page, Continuation<? super ResultPaginatedReply<Group>> cont);

    /**
     * The request object is serialized into the body by the configured converter, so search terms
     * do not appear in the URL.
     */
    @POST(SEARCH_JOB_TITLES)
    Observable<ResultPaginatedReply<String>> searchJobTitles(@Body JobSearchRequest search);

    @POST(SUGGEST_JOB_TITLES)
    Observable<ResultPaginatedReply<String>> suggestJobTitles(@Body JobSearchRequest search);

    @FormUrlEncoded
    @POST(UPDATE_EMAIL)
    Observable<Reply> updateEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST(ACTION_MUTE)
    Observable<MutedReply> setMuting(@Path("target_type") String targetType,
                              @Path("target_id") String targetId,
                              @Field("muted") boolean muting);

    /**
     * The payload goes as the body while action fills the last path segment, so groups, 7 and
     * approve give api/groups/7/approve.
     */
    @POST(ACTION_MODERATION)
    Observable<ResponseReply<UpdatesFeedResponse>> respondToGroupJoin(@Body GrantGroupJoinRequestPayload payload,
                                                               @Path("group_type") String groupType,
                                                               @Path("group_id") String group_id,
                                                               @Path("action") String action);

    /**
     * Unlike most methods here, targetId comes before targetType in the parameter list, though the
     * path still places the type first; callers must pass them in this order.
     */
    @FormUrlEncoded
    @POST(ACTION_REPORT)
    Observable<Reply> reportContent(@Path("target_id") String targetId,
                             @Path("target_type") String targetType,
                             @Field("body") String message);
    /**
     * following=true or following=false goes in the form body, while the path names what is
     * followed.
     */
    @FormUrlEncoded
    @POST(ACTION_FOLLOW)
    Observable<FollowReply> setFollowing(@Path("target_type") String targetType,
                                  @Path("target_id") String targetId,
                                  @Field("following") boolean following);


    /**
     * connect=true or false and the via value are sent together in one form body.
     */
    @FormUrlEncoded
    @POST(ACTION_CONNECT)
    Observable<ConnectionResponse> connectWith(@Path("target_type") String targetType,
                                        @Path("target_id") String targetId,
                                        @Field("connect") boolean connect,
                                        @Field("via") String via);

    /**
     * encoded = true inserts updateId into the path without percent-encoding, so a value with a
     * slash adds path segments instead of becoming %2F.
     */
    @FormUrlEncoded
    @POST(SET_UPDATE_VISIBILITY)
    Observable<VisibilityReply> setUpdateVisibility(@Path(value = "update_id", encoded = true) String updateId,
                                             @Field("visible") boolean visible);

    /**
     * The header fixes the content type to JSON for the converter-built invite body.
     */
    @Headers("Content-Type: application/json")
    @POST(ACTION_TARGET_INVITE)
    Observable<Reply> inviteToGroup(@Path("group_type") String groupType,
                             @Path("target_id") String targetId,
                             @Body GroupsRepository.GroupInviteRequest invite);

    /**
     * Members of a target are paged by a required page number; the suspend variant below takes the
     * same arguments.
     */
    @GET(ACTION_TARGET_MEMBERS)
    Observable<ResultPaginatedReply<BasicUser>> getTargetMembers(@Path(value = "target_type") String type,
                                                          @Path(value = "target_id") String targetId,
                                                          @Query("page") int page);

    @GET(ACTION_TARGET_MEMBERS)
    Object getTargetMembersSuspend(@Path(value = "target_type") String type,
                                   @Path(value = "target_id") String targetId,
                                   @Query("page") int page,
                                   Continuation<? super ResultPaginatedReply<BasicUser>> cont);

    @GET(ACTION_TARGET_COLLEAGUE_MEMBERSHIP)
    Observable<UserResultPaginatedReply> getColleagueMembership(@Path(value = "target_type") String type,
                                                         @Path(value = "target_id") String targetId);

    /**
     * sort is dropped from the query when null, while the primitive page is always sent.
     */
    @GET(COMMENTS)
    Observable<CommentPaginatedReply> getComments(@Path(value = "case_id") String caseId,
                                           @Query("sort") String sort,
                                           @Query("page") int page);

    /**
     * A new comment is posted as JSON and the reply is read as a page of comments.
     */
    @Headers("Content-Type: application/json")
    @POST(COMMENTS)
    Observable<CommentPaginatedReply> postComment(@Path(value = "case_id") String caseId,
                                           @Body Comment comment);

    @Headers("Content-Type: application/json")
    @POST(COMMENT_LIKES)
    Observable<PostLikeReply> likeComment(@Path(value = "case_id") String caseId,
                                   @Path(value = "comment_id") String commentId);

    @GET(COMMENT_LIKES)
    Observable<LikesReply> getCommentLikes(@Path(value = "case_id") String caseId,
                                    @Path(value = "comment_id") String commentId,
                                    @Query("page") int page);

    /**
     * Followers of a target use the api/follows/in path, outside the profile prefix used by
     * PRIVATE_FOLLOWERS.
     */
    @GET(ACTION_TARGET_FOLLOWERS)
    Observable<ResultPaginatedReply<BasicUser>> getFollowingIn(@Path(value = "target_type") String type,
                                                        @Path(value = "target_id") String targetId,
                                                        @Query("page") int page);

    /**
     * user_id is a path segment here, so each user's followed cases have their own URL.
     */
    @GET(FOLLOWING_CASES)
    Observable<ResponseReply<CaseEntriesResponse>> getFollowingCases(@Path("user_id") String userId,
                                                              @Query("page") int page);

    /**
     * These two return Flowable rather than Observable, so subscribers get a backpressure-aware
     * stream.
     */
    @GET(PRIVATE_FOLLOWERS)
    Flowable<ResultPaginatedReply<User>> getFollowingUsers(@Query("page") int page);

    @GET(FOLLOWING_OUT_USER)
    Flowable<ResultPaginatedReply<User>> getFollowedOutUsers(@Query("page") int page);

    /**
     * Connections of the user whose id fills the path, while getConnectedUsers below has no id in
     * its path.
     */
    @GET(PUBLIC_CONNECTIONS)
    Observable<ResultPaginatedReply<User>> getUserConnections(@Path("target_id") String userId,
                                                       @Query("page") int page);

    @GET(CONNECTIONS_USER)
    Observable<ResultPaginatedReply<User>> getConnectedUsers(@Query("page") int page);

    @GET(NETWORK_SUGGEST)
    Observable<ResultPaginatedReply<User>> getSuggestedUsers();

    @GET(SUGGESTED_GROUPS)
    Observable<ResponseReply<GroupEntriesResponse>> getSuggestedGroups(@Path(value = "target_type") String type,
                                                                @Query("page") int page);

    /**
     * {target_type} is the whole variable part of the path, so its value alone chooses which list
     * of groups is returned.
     */
    @GET(TARGET_GROUPS)
    Observable<ResponseReply<GroupEntriesResponse>> getTargetGroups(@Path(value = "target_type") String type,
                                                             @Query(value = "page") int page);

    @GET(TIPS)
    Observable<ResponseReply<List<Tip>>> getTips();

    /**
     * Consent is a two-part multipart upload: the file part carries its own name and filename, and
     * consent is a named part.
     */
    @Multipart
    @POST(CONSENT)
    Observable<ResponseReply<Consent>> storeConsent(@Part MultipartBody.Part file,
                                             @Part("consent") RequestBody consent);

    /**
     * The vote object becomes the request body; votePollSuspend below sends the same request.
     */
    @POST(POLL)
    Observable<ResponseReply<Poll>> votePoll(
            @Path("poll_id") String pollId,
            @Body PollVote poll_vote);

    @POST(POLL)
    Object votePollSuspend(@Path("poll_id") String pollId,
                           @Body PollVote poll_vote,
                           Continuation<? super ResponseReply<Poll>> cont);

    @POST(USER_BLOCK)
    Object blockUserSuspend(@Path("id") String userId,
                            Continuation<? super ResponseReply<Poll>> cont);

    /**
     * ResponseBody is handed back unconverted, so the caller reads the raw bytes and has to close
     * it.
     */
    @GET(PDF)
    Observable<ResponseBody> getPdf();

    /**
     * GET and DELETE share CASE_GET; only the verb decides whether the case is read or removed.
     */
    @GET(CASE_GET)
    Observable<ResponseReply<Case>> getCase(@Path(value = "case_id") String caseId);

    @DELETE(CASE_GET)
    Observable<Reply> deleteCase(@Path(value = "case_id") String caseId);

    /**
     * publish goes in the query string beside the multipart file and meta parts.
     */
    @Multipart
    @POST(CASE_FILE)
    Observable<ResponseReply<CaseFile>> uploadCaseFile(@Path("case_id") String caseId,
                                                @Part MultipartBody.Part file,
                                                @Part("meta") RequestBody description,
                                                @Query("publish") boolean publish);

    /**
     * A new version is posted to the single-file path CASE_DOWNLOAD, with file_id naming the
     * existing file.
     */
    @Multipart
    @POST(CASE_DOWNLOAD)
    Observable<ResponseReply<CaseFile>> uploadCaseFileVersion(@Path("case_id") String caseId,
                                                       @Path("file_id") String file_id,
                                                       @Part MultipartBody.Part file,
                                                       @Part("meta") RequestBody description,
                                                       @Query("publish") boolean publish);

    /**
     * The whole case object is posted as JSON to the store path, and the reply carries a Case
     * back.
     */
    @Headers("Content-Type: application/json")
    @POST(CASE_STORE)
    Observable<ResponseReply<Case>> storeCase(@Body Case caseItem);

    @GET(CASE_VIEWERS)
    Observable<ResultPaginatedReply<NetworkMember>> getCaseViewers(@Path("case_id") String caseId);

    /**
     * The key here is types[], while searchFeedEntries uses type[]; each list element is sent as
     * its own pair.
     */
    @GET(NETWORK_SEARCH)
    Observable<ResultPaginatedReply<NetworkMember>> searchNetwork(@Query("q") String q, @Query("types[]") List<String> filters);

    /**
     * The invites reply is nested: a ResponseReply wrapping GroupsRepository's own paginated type.
     */
    @GET(CONNECTIONS_INVITES)
    Observable<ResponseReply<GroupsRepository.GroupInvitedResultPaginatedReply>> getGroupInvites(@Path("group_type") String groupType, @Path("target_id") String targetId);

    @GET(CONNECTIONS_PENDING_INVITES)
    Observable<ResultPaginatedReply<NetworkMember>> getPendingInvites();

    // Drafts
    String DRAFT_CASES = "api/profile/feeds/my-cases/drafts";



    /**
     * Both paging values are primitives, so page and per_page are always sent.
     */
    @GET(DRAFT_CASES)
    Observable<ResponseReply<CaseEntriesResponse>> getDraftCases(@Query("page") int page,
                                                          @Query("per_page") int per_page);

    @GET(PUBLISHED_CASES)
    Observable<ResponseReply<CaseEntriesResponse>> getPublishedCases(@Query("page") int page,
                                                              @Query("per_page") int per_page);

    /**
     * Interface fields are implicitly public static final, so these constants can be used by
     * annotations placed above their declaration.
     */
    String MY_CASES = "api/profile/feeds/my-cases";
    String FOLLOWING_FEED = "api/profile/feeds/following";

    /**
     * All of the user's own cases, drafts and published, a page at a time.
     */
    @GET(MY_CASES)
    Observable<ResponseReply<CaseEntriesResponse>> getCaseEntries(@Query("page") int page,
                                                           @Query("per_page") int per_page);

    /**
     * The cases feed narrowed to the entries of one case.
     */
    @GET(CASES_FEED_CONTENT)
    Observable<ResponseReply<CaseEntriesResponse>> getCaseEntriesForId(@Query("case_id") String caseId,
                                                                @Query("page") int page);

    /**
     * The entries of the feed of what the user follows.
     */
    @GET(FOLLOWING_FEED)
    Observable<ResponseReply<CaseEntriesResponse>> getFeedEntries(@Query("page") int page,
                                                           @Query("per_page") int per_page);

    //Notifications

    @GET(NOTIFICATION_PREFERENCES)
    Object getNotificationPreferences(Continuation<? super ResponseReply<List<NotificationGroup>>> cont);

    /**
     * The map is serialized into the body by the configured converter, one entry per preference
     * name with its true or false value.
     */
    @POST(NOTIFICATION_PREFERENCES)
    Object updateNotificationPreferences(@Body Map<String, Boolean> preferences,
                                         Continuation<? super Reply> cont);

    /**
     * page is a String here, so a null page is left out of the query.
     */
    @GET(JOB_TITLE)
    Object getJobTitlesSuspend(@Query(value="kind") String kind, @Query(value="q") String query, @Query(value="page") String page, Continuation<? super ResultPaginatedReply<JobTitle>> cont);


    @GET(CATEGORIES)
    Observable<CategoryReply<PlainCategory>> getCategoriesList();


    /**
     * The part name embeds a closing quote and a filename, so the Content-Disposition header reads
     * name="photo"; filename="1.jpg" and the part is sent as a file upload.
     */
    @Multipart
    @POST(VERIFICATION_DOC)
    Observable<UploadDocumentReply> verifyAccount(@Part("photo_type") RequestBody verificationId,
                                           @Part("photo\"; filename=\"1.jpg\" ") RequestBody file);

    /**
     * The photo part supplies its own name and headers, while message is a named part whose string
     * is converted by the configured converter.
     */
    @Multipart
    @POST(VERIFICATION_ID)
    Object submitVerificationIds(@Part MultipartBody.Part photo,
                                         @Part(value = "message") String message,
                                         Continuation<? super VerificationIdResponse> cont);

}
