package net.fenratix.android.api;

import bm.a_2;
import bm.b_2;
import bm.c_2;
import bm.e_2;
import bm.f_2;
import bm.k_2;
import bm.l_2;
import bm.o;
import bm.q_2;
import bm.s_2;
import bm.t_2;

import java.util.List;
import java.util.Map;

import me.j_2;
import me.p_2;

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

import uk.c0_2;
import uk.e0_2;
import uk.y_2;

import xf.d_2;

/**
 * The HTTP endpoints used by the feed, profile, case and network screens. The j_2 methods return a
 * reactive source. The methods ending in Suspend take a continuation d_2 as the last parameter.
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
     * This uses the placeholder case-id, with a hyphen, which is different from case_id in the
     * other case paths.
     */
    String ACTION_TARGET_SUGGESTED_CASES = "api/profile/feeds/{target_type}/{case-id}";

    String ACTION_TARGET_COLLEAGUE_MEMBERSHIP = "api/profile/feeds/{target_type}/{target_id}/colleague-membership";
    String ACTION_TARGET_MEMBERS_FOR_INVITE = "api/profile/feeds/{target_type}/{target_id}/members-for-invite";
    String ACTION_FOLLOW = "api/profile/follows/out/{target_type}/{target_id}";
    String ACTION_CONNECT = "api/profile/connections/{target_type}/{target_id}";
    String ACTION_MUTE = "api/profile/muting/{target_type}/{target_id}";
    String ACTION_MODERATION = "api/{group_type}/{group_id}/{action}";
    String ACTION_REPORT = "api/report/{target_type}/{target_id}";

    //Network

    String CONNECTIONS_INVITES = "api/profile/connections/{group_type}/{target_id}/invites";

    String CONNECTIONS_PENDING_INVITES = "api/profile/connections/pending/invites";
    String CONNECTIONS_USER = "api/profile/connections/user";

    /**
     * This is the only path with a leading slash, so it resolves from the host root, not under the
     * base URL's path.
     */
    String USER_BLOCK = "/api/block/user/{id}";

    String PRIVATE_FOLLOWERS = "api/profile/follows/in/user";

    String FOLLOWING_OUT_USER = "api/profile/follows/out/user";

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
     * This is the same path as TARGET; the two names are used by different groups of methods
     * below.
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
    @f_2(USER_TARGET)
    j_2<ResponseReply<UserTargetResponse>> getTargetFeed(@s_2(value = "target_type") String type,
                                                         @s_2(value = "target_id") String targetId);
    /**
     * This suspend form returns Object, which holds either the reply or the suspension marker.
     */
    @f_2(USER_TARGET)
    Object getTargetWithIncludeSuspend(@s_2(value = "target_type") String type,
                                       @s_2(value = "target_id") String targetId,
                                       @t_2(value = "include") String include,
                                       d_2<? super ResponseReply<GroupsTargetResponse>> cont);

    @f_2(USER_TARGET)
    j_2<ResponseReply<GroupsTargetResponse>> getTargetWithInclude(@s_2(value = "target_type") String type,
                                                                  @s_2(value = "target_id") String targetId,
                                                                  @t_2(value = "include") String include);
    @f_2(GROUPS_INSTITUTION)
    j_2<ResponseReply<GroupEntriesResponse>> getUserGroupsAndInstitutions(@s_2(value = "user_id") String userId);

    @f_2(SEARCH)
    j_2<ResultPaginatedReply<FeedEntry>> searchFeedEntries(@t_2(value = "q") String q,
                                                           @t_2(value = "category") String category,
                                                           @t_2(value = "page") Integer page,
                                                           @t_2(value = "type[]") List<String> types);

    @f_2(FEED_CONTENT)
    j_2<ActivityReply<FeedEntriesResponse>> getFeedContent(@t_2(value = "page") int page);

    /**
     * This suspend form and getFeedContent call the same endpoint but parse the body into
     * different reply types.
     */
    @f_2(FEED_CONTENT)
    Object getFeedContentSuspend(@t_2("page") int page,
                                 d_2<? super GeneralApiResult> cont);

    /**
     * A multipart POST to the same path as the GET above, with the filters sent as a form part.
     */
    @l_2
    @o(FEED_CONTENT)
    j_2<ActivityReply<FeedEntriesResponse>> getFilteredFeedContent(@q_2("filters") c0_2 filters,
                                                                   @t_2("page") int page);

    @l_2
    @o(FEED_CONTENT)
    Object getFilteredFeedContentSuspend(@q_2("filters") c0_2 filters,
                                         @t_2("page") int page,
                                         d_2<? super GeneralApiResult> cont);

    @f_2(CASES_FEED_CONTENT)
    j_2<ActivityReply<FeedEntriesResponse>> getFeedCases(@t_2(value = "q") String q,
                                                         @t_2(value = "category") String category,
                                                         @t_2(value = "page") Integer page);

    @f_2(TARGET)
    j_2<ResponseReply<GroupEntry>> getTargetEntry(@s_2(value = "target_type") String targetType,
                                                  @s_2(value = "target_id") String targetId);

    @f_2(TARGET)
    Object getFeedEntrySuspend(@s_2(value = "target_type") String type,
                               @s_2(value = "target_id") String targetId,
                               d_2<? super ResponseReply<CommentedFeedEntry>> cont);

    @f_2(ACTION_TARGET_CASES)
    j_2<ResponseReply<FeedEntriesResponse>> getTargetCases(@s_2(value = "target_type") String type,
                                                           @s_2(value = "target_id") String targetId,
                                                           @t_2("page") int page);

    @f_2(ACTION_TARGET_CASES)
    Object getTargetCasesSuspend(@s_2(value = "target_type") String type,
                                 @s_2(value = "target_id") String targetId,
                                 @t_2("page") int page,
                                 d_2<? super GeneralApiResult> cont);

    /**
     * The value is bound to the case-id placeholder, so the path ends with the case's id.
     */
    @f_2(ACTION_TARGET_SUGGESTED_CASES)
    p_2<ResponseReply<CommentedFeedEntry>> getCommentedFeedEntry(@s_2(value = "target_type") String type,
                                                               @s_2(value = "case-id") String id);

    @f_2(TARGET)
    j_2<ResponseReply<CommentedFeedEntry>> getCommentedEntry(@s_2(value = "target_type") String type,
                                                             @s_2(value = "target_id") String id);

    @f_2(ACTIVITY_COUNTERS)
    j_2<ResponseReply<FeedRepository.Counters>> getActivityCounters();


    @f_2(COMMENTED_FEED)
    j_2<ActivityReply<FeedEntriesResponse>> getCommentedFeed(@t_2("page") int page);

    @f_2(UPDATES_FEED)
    j_2<ActivityReply<UpdatesFeedResponse>> getUpdatesFeed(@t_2("page") int page);

    @f_2(ACTION_TARGET_UPDATES)
    Object getTargetUpdatesSuspend(@s_2(value = "target_type") String type,
                                   @s_2(value = "target_id") String targetId,
                                   @t_2("page") int page,
                                   d_2<? super ResponseReply<GroupUpdatesResponse>> cont);

    @f_2(ACTION_TARGET_UPDATES)
    j_2<ResponseReply<GroupUpdatesResponse>> getTargetUpdatesPage(@s_2(value = "target_type") String type,
                                                                  @s_2(value = "target_id") String targetId,
                                                                  @t_2("page") int page);

    /**
     * A form-encoded POST that sends the email as a field.
     */
    @e_2
    @o(RESEND_PRO_EMAIL)
    j_2<ValidateEmailReply> resendProEmail(@c_2("email") String email);

    @e_2
    @o(RESEND_PRO_EMAIL)
    Object resendProEmailSuspend(@c_2("email") String email,
                                 d_2<? super ValidateEmailReply> cont);

    @e_2
    @o(EMAIL_VALIDATE)
    j_2<ValidateEmailReply> validateTrustedDomain(@c_2("email") String email);

    @e_2
    @o(EMAIL_VALIDATE)
    Object validateTrustedDomainSuspend(@c_2("email") String email,
                                 d_2<? super ValidateEmailReply> cont);

    @f_2(ACTION_TARGET_MEMBERS_FOR_INVITE)
    j_2<UserResultPaginatedReply> searchMembersForInvite(@s_2(value = "target_type") String targetType,
                                                         @s_2(value = "target_id") String targetId,
                                                         @t_2(value = "q") String q);

    @f_2(CATEGORIES)
    Object getCategoriesSuspend(d_2<? super CategoryReply<PlainCategory>> cont);

    @f_2(TARGET_SEARCH)
    j_2<ResultPaginatedReply<Group>> searchGroups(@s_2(value = "target_type") String targetType,
                                                  @t_2(value = "q") String q, @t_2(value = "page") int page);

    @f_2(TARGET_SEARCH)
    Object searchGroupsSuspend(@s_2(value = "target_type") String targetType,
                         @t_2(value = "q") String q, @t_2(value = "page") int page, d_2<? super ResultPaginatedReply<Group>> cont);

    @o(SEARCH_JOB_TITLES)
    j_2<ResultPaginatedReply<String>> searchJobTitles(@a_2 JobSearchRequest search);

    @o(SUGGEST_JOB_TITLES)
    j_2<ResultPaginatedReply<String>> suggestJobTitles(@a_2 JobSearchRequest search);

    @e_2
    @o(UPDATE_EMAIL)
    j_2<Reply> updateEmail(@c_2("email") String email);

    /**
     * The muted flag is sent as a form field; the same endpoint handles both muting and unmuting.
     */
    @e_2
    @o(ACTION_MUTE)
    j_2<MutedReply> setMuting(@s_2("target_type") String targetType,
                              @s_2("target_id") String targetId,
                              @c_2("muted") boolean muting);

    /**
     * The action path segment chooses the moderation operation under the group's path.
     */
    @o(ACTION_MODERATION)
    j_2<ResponseReply<UpdatesFeedResponse>> respondToGroupJoin(@a_2 GrantGroupJoinRequestPayload payload,
                                                               @s_2("group_type") String groupType,
                                                               @s_2("group_id") String group_id,
                                                               @s_2("action") String action);

    /**
     * The parameter order here is target id, then type, which is the opposite of the other
     * methods.
     */
    @e_2
    @o(ACTION_REPORT)
    j_2<Reply> reportContent(@s_2("target_id") String targetId,
                             @s_2("target_type") String targetType,
                             @c_2("body") String message);
    @e_2
    @o(ACTION_FOLLOW)
    j_2<FollowReply> setFollowing(@s_2("target_type") String targetType,
                                  @s_2("target_id") String targetId,
                                  @c_2("following") boolean following);


    @e_2
    @o(ACTION_CONNECT)
    j_2<ConnectionResponse> connectWith(@s_2("target_type") String targetType,
                                        @s_2("target_id") String targetId,
                                        @c_2("connect") boolean connect,
                                        @c_2("via") String via);

    /**
     * The update id is inserted as given, without URL encoding, so any reserved characters in it
     * must already be encoded.
     */
    @e_2
    @o(SET_UPDATE_VISIBILITY)
    j_2<VisibilityReply> setUpdateVisibility(@s_2(value = "update_id", encoded = true) String updateId,
                                             @c_2("visible") boolean visible);

    /**
     * The body is sent as JSON.
     */
    @k_2("Content-Type: application/json")
    @o(ACTION_TARGET_INVITE)
    j_2<Reply> inviteToGroup(@s_2("group_type") String groupType,
                             @s_2("target_id") String targetId,
                             @a_2 GroupsRepository.GroupInviteRequest invite);

    @f_2(ACTION_TARGET_MEMBERS)
    j_2<ResultPaginatedReply<BasicUser>> getTargetMembers(@s_2(value = "target_type") String type,
                                                          @s_2(value = "target_id") String targetId,
                                                          @t_2("page") int page);

    @f_2(ACTION_TARGET_MEMBERS)
    Object getTargetMembersSuspend(@s_2(value = "target_type") String type,
                                   @s_2(value = "target_id") String targetId,
                                   @t_2("page") int page,
                                   d_2<? super ResultPaginatedReply<BasicUser>> cont);

    @f_2(ACTION_TARGET_COLLEAGUE_MEMBERSHIP)
    j_2<UserResultPaginatedReply> getColleagueMembership(@s_2(value = "target_type") String type,
                                                         @s_2(value = "target_id") String targetId);

    @f_2(COMMENTS)
    j_2<CommentPaginatedReply> getComments(@s_2(value = "case_id") String caseId,
                                           @t_2("sort") String sort,
                                           @t_2("page") int page);

    @k_2("Content-Type: application/json")
    @o(COMMENTS)
    j_2<CommentPaginatedReply> postComment(@s_2(value = "case_id") String caseId,
                                           @a_2 Comment comment);

    /**
     * This POST has no body; the like is identified only by the path.
     */
    @k_2("Content-Type: application/json")
    @o(COMMENT_LIKES)
    j_2<PostLikeReply> likeComment(@s_2(value = "case_id") String caseId,
                                   @s_2(value = "comment_id") String commentId);

    @f_2(COMMENT_LIKES)
    j_2<LikesReply> getCommentLikes(@s_2(value = "case_id") String caseId,
                                    @s_2(value = "comment_id") String commentId,
                                    @t_2("page") int page);

    @f_2(ACTION_TARGET_FOLLOWERS)
    j_2<ResultPaginatedReply<BasicUser>> getFollowingIn(@s_2(value = "target_type") String type,
                                                        @s_2(value = "target_id") String targetId,
                                                        @t_2("page") int page);

    @f_2(FOLLOWING_CASES)
    j_2<ResponseReply<CaseEntriesResponse>> getFollowingCases(@s_2("user_id") String userId,
                                                              @t_2("page") int page);

    @f_2(PRIVATE_FOLLOWERS)
    me.e_2<ResultPaginatedReply<User>> getFollowingUsers(@t_2("page") int page);

    @f_2(FOLLOWING_OUT_USER)
    me.e_2<ResultPaginatedReply<User>> getFollowedOutUsers(@t_2("page") int page);

    @f_2(PUBLIC_CONNECTIONS)
    j_2<ResultPaginatedReply<User>> getUserConnections(@s_2("target_id") String userId,
                                                       @t_2("page") int page);

    @f_2(CONNECTIONS_USER)
    j_2<ResultPaginatedReply<User>> getConnectedUsers(@t_2("page") int page);

    @f_2(NETWORK_SUGGEST)
    j_2<ResultPaginatedReply<User>> getSuggestedUsers();

    @f_2(SUGGESTED_GROUPS)
    j_2<ResponseReply<GroupEntriesResponse>> getSuggestedGroups(@s_2(value = "target_type") String type,
                                                                @t_2("page") int page);

    @f_2(TARGET_GROUPS)
    j_2<ResponseReply<GroupEntriesResponse>> getTargetGroups(@s_2(value = "target_type") String type,
                                                             @t_2(value = "page") int page);

    @f_2(TIPS)
    j_2<ResponseReply<List<Tip>>> getTips();

    @l_2
    @o(CONSENT)
    j_2<ResponseReply<Consent>> storeConsent(@q_2 y_2.c_2 file,
                                             @q_2("consent") c0_2 consent);

    @o(POLL)
    j_2<ResponseReply<Poll>> votePoll(
            @s_2("poll_id") String pollId,
            @a_2 PollVote poll_vote);

    @o(POLL)
    Object votePollSuspend(@s_2("poll_id") String pollId,
                           @a_2 PollVote poll_vote,
                           d_2<? super ResponseReply<Poll>> cont);

    /**
     * A POST to the root-relative block path; the reply type is Poll.
     */
    @o(USER_BLOCK)
    Object blockUserSuspend(@s_2("id") String userId,
                            d_2<? super ResponseReply<Poll>> cont);

    /**
     * A GET to the relative path "pdf"; the raw response body is returned.
     */
    @f_2(PDF)
    j_2<e0_2> getPdf();

    @f_2(CASE_GET)
    j_2<ResponseReply<Case>> getCase(@s_2(value = "case_id") String caseId);

    /**
     * A delete request on the same path that getCase reads.
     */
    @b_2(CASE_GET)
    j_2<Reply> deleteCase(@s_2(value = "case_id") String caseId);

    /**
     * A multipart upload; publish is sent as a query parameter, not as a form part.
     */
    @l_2
    @o(CASE_FILE)
    j_2<ResponseReply<CaseFile>> uploadCaseFile(@s_2("case_id") String caseId,
                                                @q_2 y_2.c_2 file,
                                                @q_2("meta") c0_2 description,
                                                @t_2("publish") boolean publish);

    /**
     * This posts a new version of an existing file to the per-file path.
     */
    @l_2
    @o(CASE_DOWNLOAD)
    j_2<ResponseReply<CaseFile>> uploadCaseFileVersion(@s_2("case_id") String caseId,
                                                       @s_2("file_id") String file_id,
                                                       @q_2 y_2.c_2 file,
                                                       @q_2("meta") c0_2 description,
                                                       @t_2("publish") boolean publish);

    @k_2("Content-Type: application/json")
    @o(CASE_STORE)
    j_2<ResponseReply<Case>> storeCase(@a_2 Case caseItem);

    @f_2(CASE_VIEWERS)
    j_2<ResultPaginatedReply<NetworkMember>> getCaseViewers(@s_2("case_id") String caseId);

    @f_2(NETWORK_SEARCH)
    j_2<ResultPaginatedReply<NetworkMember>> searchNetwork(@t_2("q") String q, @t_2("types[]") List<String> filters);

    @f_2(CONNECTIONS_INVITES)
    j_2<ResponseReply<GroupsRepository.GroupInvitedResultPaginatedReply>> getGroupInvites(@s_2("group_type") String groupType, @s_2("target_id") String targetId);

    @f_2(CONNECTIONS_PENDING_INVITES)
    j_2<ResultPaginatedReply<NetworkMember>> getPendingInvites();

    // Drafts
    String DRAFT_CASES = "api/profile/feeds/my-cases/drafts";



    @f_2(DRAFT_CASES)
    j_2<ResponseReply<CaseEntriesResponse>> getDraftCases(@t_2("page") int page,
                                                          @t_2("per_page") int per_page);

    @f_2(PUBLISHED_CASES)
    j_2<ResponseReply<CaseEntriesResponse>> getPublishedCases(@t_2("page") int page,
                                                              @t_2("per_page") int per_page);

    //Notifications

    @f_2(NOTIFICATION_PREFERENCES)
    Object getNotificationPreferences(d_2<? super ResponseReply<List<NotificationGroup>>> cont);

    /**
     * The map is sent as the JSON body; its keys are preference names and its values are their on
     * or off settings.
     */
    @o(NOTIFICATION_PREFERENCES)
    Object updateNotificationPreferences(@a_2 Map<String, Boolean> preferences,
                                         d_2<? super Reply> cont);

    /**
     * The page is sent as a string here; elsewhere it is sent as an int.
     */
    @f_2(JOB_TITLE)
    Object getJobTitlesSuspend(@t_2(value="kind") String kind, @t_2(value="q") String query, @t_2(value="page") String page, d_2<? super ResultPaginatedReply<JobTitle>> cont);


    @f_2(CATEGORIES)
    j_2<CategoryReply<PlainCategory>> getCategoriesList();


    /**
     * The part name includes a filename attribute, so the server receives the file as 1.jpg.
     */
    @l_2
    @o(VERIFICATION_DOC)
    j_2<UploadDocumentReply> verifyAccount(@q_2("photo_type") c0_2 verificationId,
                                           @q_2("photo\"; filename=\"1.jpg\" ") c0_2 file);

    @l_2
    @o(VERIFICATION_ID)
    Object submitVerificationIds(@q_2 y_2.c_2 photo,
                                         @q_2(value = "message") String message,
                                         d_2<? super VerificationIdResponse> cont);

}
