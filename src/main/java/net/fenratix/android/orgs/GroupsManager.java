package net.fenratix.android.orgs;

import android.os.AsyncTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fenratix.android.analytics.models.AnalyticsType;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.HasUsers;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.UserResultPaginatedReply;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.ConnectionReply;
import net.fenratix.android.api.responses.EntriesResponse;
import net.fenratix.android.api.responses.GroupsTargetResponse;
import net.fenratix.android.api.responses.MutedReply;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupCase;
import net.fenratix.android.orgs.models.GroupEntriesResponse;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.orgs.models.GroupUpdatesResponse;
import net.fenratix.android.utils.DebugLog;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.ProguardKeepForTesting;

/**
 * ApiClient manager for groups
 */
public class GroupsManager extends ApiClient {

    /**
     * Get target basic user profiles
     *
     * @param targetId the target id
     * @param userType user type
     * @param page     page number
     * @return an observable of {@link ResultPaginatedReply}
     */
    public static Observable<ResultPaginatedReply<BasicUser>> getUsers(String targetId, String userType, int page) {
        // Every call in this class subscribes on the AsyncTask thread pool and delivers results on
        // the Android main thread, so callers may touch views in their observers.
        return getService().getUsers(targetId, userType, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Get group updates
     *
     * @param groupId   group id
     * @param groupName group name
     * @param page      page number
     * @return an observable of {@link GroupUpdatesResponse}
     */
    public static Observable<ResponseReply<GroupUpdatesResponse>> getGroupUpdates(String groupId, String groupName, int page) {
        return getService().getGroupUpdates(groupId, groupName, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same threading as the other requests: network work off the main thread, results on the main
     * thread.
     */
    public static Observable<ResponseReply<GroupCasesResponse>> getGroupCases(String groupId, String groupName, int pageNum) {
        return getService().getGroupCases(groupId, groupName, pageNum)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Get groups by target type
     *
     * @param targetType {@link Typeable.TargetType}
     * @param targetId   target id
     * @param targetName target name
     * @return an observable of {@link GroupsTargetResponse}
     */
    public static Observable<ResponseReply<GroupsTargetResponse>> getGroupTargets(String targetType, String targetId, String targetName) {
        return getService().getGroupTargets(targetType, targetId, targetName)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Get group or institution information
     *
     * @param targetType {@link Typeable.TargetType}
     * @param targetId   target id
     * @return an observable of {@link ResponseReply}
     */
    public static Observable<ResponseReply<GroupEntry>> getGroupEntry(String targetType, String targetId) {
        return getService().getGroupEntry(targetType, targetId)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Get groups of a target type
     *
     * @param targetType {@link OrgType}
     * @param page       page number
     * @return an observable of {@link ResponseReply}
     */
    public static Observable<ResponseReply<GroupEntriesResponse>> getGroupEntries(String targetType, int page) {
        return getService().getGroupEntries(targetType, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Get paged groups of a target type
     *
     * @param targetType {@link OrgType}
     * @param page       page number
     * @return an observable of {@link ResponseReply}
     */
    public static Observable<ResponseReply<GroupEntriesResponse>> getGroupEntriesPaged(String targetType, int page) {
        return getService().getGroupEntriesPaged(targetType, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Get groups under target entry, with a timeout
     *
     * @param timeout   timeout in milliseconds
     * @param groupType group type
     * @param targetId  target's (owner) id
     * @param page      page number
     * @return paginated list of {@link Group}
     */
    public static Observable<ResultPaginatedReply<Group>> getGroupsWithTimeout(long timeout,
                                                                        String groupType,
                                                                        String targetId,
                                                                        int page) {
        // The timeout is applied before the scheduler switch, so it counts from subscription and
        // fails the stream with an error when exceeded.
        return getService().getGroups(groupType, targetId, page)
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Records mute or unmute analytics before building the request; an analytics failure is logged
     * and never blocks the call.
     */
    public static Observable<MutedReply> setMuted(String type, String id, boolean muted) {
        try {
            // Any type other than the institution type string is reported as "Group"; a null type
            // throws here and is swallowed by the catch.
            AnalyticsTracker.track(type.equals(Typeable.TargetType.INSTITUTION.toString())
                            ? "Institution" : "Group", muted ? "Mute" : "Unmute", id,
                    AnalyticsType.ALL_TYPES);
        } catch (Exception e) {
            DebugLog.log("Error sending analytics mute/unmute", e);
        }

        // The analytics event is sent when this method runs, even if the returned observable is
        // never subscribed.
        return getService().setMuted(type, id, muted)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Typed wrapper that narrows a generic entries response to group cases.
     */
    public static class GroupCasesResponse extends EntriesResponse<GroupCase> {

        @ProguardKeepForTesting
        public GroupCasesResponse(EntriesResponse<?> response) {
            super(response);
        }
    }


    /**
     * Org types whose string form is the plural name, for example GROUPS prints as "groups".
     */
    public enum OrgType {
        GROUPS("group", "groups"),
        INSTITUTIONS("institution", "institutions");
        private final String pluralName;
        private final String singularName;

        /**
         * Arguments are singular then plural, the reverse of the field order.
         */
        OrgType(String singularName, String pluralName) {
            this.pluralName = pluralName;
            this.singularName = singularName;
        }

        @Override
        public String toString() {
            // The plural name is used wherever this enum is turned into a string.
            return pluralName;
        }

        public String getPluralName() {
            return pluralName;
        }

        public String getSingularName() {
            return singularName;
        }
    }

    /**
     * Gets the list of users invited to a specified target (group/institution).
     * @param target the group/inst for which we want to fetch the invited list for.
     * @return an observable emitting a paginated result of users invited.
     */
    public static Observable<ResponseReply<GroupInvitedResultPaginatedReply>> getInvitedUsers(BaseTarget target)
    {
        return getService().getInvitedUsers(target.getType(), target.getId())
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fields are filled from the server reply by reflection, so their names must match the JSON
     * keys and must survive shrinking.
     */
    @ProguardKeep
    public static class GroupInviteEntry {
        private String id;
        private String userId;
        private String status;
        private String createdAt;
        private String updatedAt;

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Users are returned as a map from user id to profile alongside the paged invite entries,
     * which refer to them by userId.
     */
    @ProguardKeep
    public static class GroupInvitedResultPaginatedReply extends ResultPaginatedReply<GroupInviteEntry> implements HasUsers {
        protected Map<String, BasicUser> users;

        @Override
        public Map<String, BasicUser> getUsers() {
            return users;
        }
    }

    /**
     * The recipients field name forms the request body key, so renaming it changes the payload.
     */
    @ProguardKeep
    public static class GroupInviteRequest {
        List<NetworkMember> recipients;

        private GroupInviteRequest(List<NetworkMember> recipients) {
            this.recipients = recipients;
        }
    }

    public static Observable<Reply> inviteUsers(BaseTarget target, List<NetworkMember> recipients)
    {
        return getService().inviteUsers(target.getType(), target.getId(), new GroupInviteRequest(recipients))
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<UserResultPaginatedReply> getGroupUsers(Group group) {
        return getService().getGroupUsers(group.getType(), group.getId())
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<UserResultPaginatedReply> getGroupUsersFiltered(Group group, String filter) {
        return getService().getGroupUsersFiltered(group.getType(), group.getId(), filter)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets a group entry connected/disconnected
     * @param groupEntry the group entry to be connected/dis-connected
     * @param connect whether to connect
     * @return an {@link Observable} emitting the response
     */
    public static Observable<ConnectionReply> setConnected(GroupEntry groupEntry, boolean connect) {

        // The target type string is used both for the analytics label and as the request path
        // type.
        String type = groupEntry.getTarget().getType().toString();
        String id = groupEntry.getId();

        // Analytics for connect and disconnect, plus an extra logged event, fire before the
        // request; failures are only logged.
        try {
            AnalyticsTracker.track(type.equals(Typeable.TargetType.INSTITUTION.toString())
                    ? "Institution" : "Group", connect ? "Connect" : "Disconnect", id,
                    AnalyticsType.ALL_TYPES);
            AnalyticsTracker.logEvent("fb_mobile_rate");
        } catch (Exception e) {
            DebugLog.log("Error sending groups analytics connect/disconnect", e);
        }


        return getService().setConnected(type, id, connect)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
