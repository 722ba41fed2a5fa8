/*
 * Static methods wrap calls on the user-status service for group and institution screens: members
 * and invites, target entries, member and update pages, search, connect, mute and the group lists
 * behind GroupRepository. Every observable returned here does its work on the AsyncTask thread
 * pool and delivers results on the Android main thread, so subscribers may touch views directly.
 * setConnection and setMuted also log an analytics event at call time, before anything subscribes.
 * Nested types cover the rest of the flow: GroupKind maps singular or plural names to a kind,
 * GroupInviteRequest is the invite body, and GroupInviteEntry merges invite records into user
 * lists.
 */
package net.fenratix.android.orgs;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.analytics.Provider2;
import app.groups.GroupRepository;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.HasUsers;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserResultPaginatedReply;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.api.responses.EntriesResponse;
import net.fenratix.android.api.responses.GroupsTargetResponse;
import net.fenratix.android.api.responses.MutedReply;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupCaseEntry;
import net.fenratix.android.orgs.models.GroupEntriesResponse;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.orgs.models.GroupUpdatesResponse;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.ProguardKeepForTesting;

/**
 * Static calls wrap the user-status service for group and institution endpoints; each observable
 * is subscribed on the AsyncTask thread pool and observed on the main thread.
 */
public class GroupsRepository extends BaseRepository implements GroupRepository {

    //<editor--fold desc="Members & invite">

    //<editor--fold:close desc="Member">

    public static Observable<UserResultPaginatedReply> getMembers(final Group inst) {
        // The group's type is sent in its string form along with its id; inst must be non-null
        // because both are read when the observable is built.
        return BaseRepository.getUserStatusService().getColleagueMembership(inst.getType().toString(), inst.getId())
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<GroupInvitedResultPaginatedReply>> getInvitedUsers(final BaseTarget group) {
        // The reply type pairs the paginated invite entries with a map of users by string key,
        // exposed through HasUsers.
        return BaseRepository.getUserStatusService().getGroupInvites(group.getType().toString(), group.getId())
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<GroupEntry>> getGroupEntry(final String type, final String id) {
        // Unlike the Group-based calls, type and id arrive as strings and are forwarded unchanged.
        return BaseRepository.getUserStatusService().getTargetEntry(type, id)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<GroupsTargetResponse>> getGroupsTarget(final String type, String id, final String includingGroup) {
        // includingGroup is passed straight through to getTargetWithInclude alongside the target's
        // type and id.
        return BaseRepository.getUserStatusService().getTargetWithInclude(type, id, includingGroup)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<BasicUser>> getGroupMembersPage(final String type, final String id, final int page) {
        // page is forwarded as given; nothing here offsets it, so numbering is whatever the
        // service expects.
        return BaseRepository.getUserStatusService().getTargetMembers(type, id, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<GroupUpdatesResponse>> getGroupUpdates(final String type, final String id, final int page) {
        // Same paging convention as getGroupMembersPage, for the target's updates instead of its
        // members.
        return BaseRepository.getUserStatusService().getTargetUpdatesPage(type, id, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * @param search - search query
     * @return an observable that emits UserResultPaginatedReply
     */

    public static Observable<UserResultPaginatedReply> searchMembers(final Group inst, final String search) {
        // search is forwarded unchanged, empty or not; no filtering is done on this side.
        return BaseRepository.getUserStatusService()
                .searchMembersForInvite(inst.getType().toString(), inst.getId(), search)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    //</editor-fold>

    //<editor--fold desc="Invite">

    /**
     * recipients are the members to be invited
     */
    public static Observable<Reply> inviteMembers(final BaseTarget group, final List<NetworkMember> recipients) {
        // recipients is wrapped in a GroupInviteRequest, so the payload is an object whose only
        // field is the recipients list.
        return BaseRepository.getUserStatusService()
                .inviteToGroup(group.getType().toString(), group.getId(), new GroupInviteRequest(recipients))
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    //</editor-fold>

    //</editor-fold>

    public static Observable<ResultPaginatedReply<Group>> fetchGroups(long delayMillis, String targetType, String query, int pageNumber) {
        // Only this call waits first: the request starts delayMillis after subscription, on the
        // thread pool, in a task of its own that the end of the wait does not cancel.
        return BaseRepository.getUserStatusService()
                .searchGroups(targetType, query, pageNumber)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .delaySubscription(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ConnectionResponse> setConnection(GroupEntry genTarget, boolean connect) {
        // The type comes from the entry's target while the id is the entry's own id, so both must
        // be set before this call.
        String type = genTarget.getTarget().getType().toString();
        String id = genTarget.getId();

        // Analytics run synchronously when the method is called, not on subscription; an exception
        // from tracking is logged and swallowed so it does not stop the request from being built.
        try {
            // Any type other than the institution type string, such as a group type, is tracked as
            // "Group".
            String targetType = type.equals(Typeable.TargetType.INSTITUTION.toString()) ? "Institution" : "Group";
            AnalyticsTracker.trackEventWithTargets(targetType, connect ? "Connect" : "Disconnect", id, Provider2.ALL);
        } catch (Exception ex) {
            Logger.logException("Error sending groups analytics connect/disconnect", ex);
        }

        // By the time this observable is returned the analytics event above has already been
        // logged, whether or not the caller subscribes.
        return BaseRepository.getUserStatusService()
                .connectWith(type, id, connect, null)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<MutedReply> setMuted(String type, String id, boolean isMuted) {
        // Same analytics pattern as setConnection, labelled Mute or Unmute; here type and id are
        // given directly as strings.
        try {
            String targetType = type.equals(Typeable.TargetType.INSTITUTION.toString()) ? "Institution" : "Group";
            AnalyticsTracker.trackEventWithTargets(targetType, isMuted ? "Mute" : "Unmute", id, Provider2.ALL);
        } catch (Exception ex) {
            Logger.logException("Error sending analytics mute/unmute", ex);
        }

        return BaseRepository.getUserStatusService()
                .setMuting(type, id, isMuted)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ResponseReply<GroupEntriesResponse>> observeEntries(final String id, final int page) {
        // Loads one page of the target's groups for the GroupRepository contract, with the same
        // thread hops as the static calls.
        return BaseRepository.getUserStatusService().getTargetGroups(id, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ResponseReply<GroupEntriesResponse>> observeCachedEntries(final String id, final int page) {
        // Fetches a page of suggested groups for the id from the service, with the same thread
        // hops as observeEntries.
        return BaseRepository.getUserStatusService().getSuggestedGroups(id, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Kind of organisation, each with a singular and a plural name; toString returns the plural.
     */
    public enum GroupKind {
        GROUPS("group", "groups"),
        INSTITUTIONS("institution", "institutions");

        private final String pluralName;
        private final String singularName;

        /**
         * Arguments are singular then plural, the reverse of the field declaration order.
         */
        GroupKind(String singularName, String pluralName) {
            this.pluralName = pluralName;
            this.singularName = singularName;
        }

        public static GroupKind fromName(String name) {
            // Empty or null names fall back to GROUPS, and so does any name matching neither form;
            // matching is exact and case-sensitive, so "institution" and "institutions" give
            // INSTITUTIONS but "Institutions" gives GROUPS.
            if (TextUtils.isEmpty(name)) {
                return GroupKind.GROUPS;
            }

            for (GroupKind groupKind : values()) {
                if (groupKind.getPluralName().equals(name) ||
                    groupKind.getSingularName().equals(name)) {
                    return groupKind;
                }
            }

            return GroupKind.GROUPS;
        }

        public String getPluralName() {
            return pluralName;
        }

        public String getSingularName() {
            return singularName;
        }

        @Override
        public String toString() {
            // Returning the plural means concatenation or String.valueOf yields "groups" or
            // "institutions", not the constant name.
            return pluralName;
        }
    }

    @ProguardKeep
    public static class GroupInviteRequest {
        List<NetworkMember> recipients;

        /**
         * Private, so only code inside GroupsRepository can build one, as inviteMembers does; the
         * list reference is stored as given.
         */
        private GroupInviteRequest(List<NetworkMember> recipients) {
            this.recipients = recipients;
        }
    }

    /**
     * Re-types a generic entries response as one holding GroupCaseEntry items by handing it to the
     * superclass constructor.
     */
    public static class GroupCasesResponse extends EntriesResponse<GroupCaseEntry> {
        @ProguardKeepForTesting
        public GroupCasesResponse(EntriesResponse<?> entries) {
            super(entries);
        }
    }

    @ProguardKeep
    public static class GroupInvitedResultPaginatedReply extends ResultPaginatedReply<GroupInviteEntry> implements HasUsers {
        protected Map<String, BasicUser> users;

        @Override
        public Map<String, BasicUser> getUsers() {
            // Returned by reference, so changes a caller makes to the map are seen by this reply.
            return users;
        }
    }

    @ProguardKeep
    public static class GroupInviteEntry {
        private Date createdAt;
        private String id;

        private String status;
        private String updatedAt;
        private String userId;

        public static ArrayList<NetworkMember> applyInviteStatuses(List<User> requested, List<GroupInviteEntry> invited) {
            // Keyed by user id, so a later duplicate in requested replaces an earlier one and the
            // result has one user per id.
            Map<String, User> pplMap = new HashMap<>();
            for (User req : requested) {
                pplMap.put(req.getId(), req);
            }

            // Apply invitation statuses
            for (GroupInviteEntry invite : invited) {
                // Invites for users not in requested are ignored. Matching User objects are
                // changed in place, so the caller's list sees the new statuses; with several
                // invites for one user the last in list order wins, so passing the output of
                // latestPerUser leaves each user with their newest invite's status.
                if (pplMap.containsKey(invite.userId)) {
                    User user = pplMap.get(invite.userId);

                    user.setStatus(invite.status);
                }
            }

            // Order follows HashMap iteration, not the order of requested.
            return new ArrayList<>(pplMap.values());
        }

        public static ArrayList<GroupInviteEntry> latestPerUser(List<GroupInviteEntry> invited) {
            // Keeps one invite per userId, the one with the latest createdAt; on equal times the
            // first seen stays because after is strict. Example: user A at time 5 then A at time 3
            // keeps time 5; A at 5 then A at 7 replaces it with 7.
            Map<String, GroupInviteEntry> invitedLatestPerUser = new HashMap<>();

            for (GroupInviteEntry next : invited) {
                if (!invitedLatestPerUser.containsKey(next.userId)
                    || next.createdAt.after(invitedLatestPerUser.get(next.userId).createdAt)) {
                    invitedLatestPerUser.put(next.userId, next);
                }
            }

            // Result order is unspecified, as it comes from HashMap values.
            return new ArrayList<>(invitedLatestPerUser.values());
        }

        public String getStatus() {
            return status;
        }

        public String getUserId() {
            return userId;
        }
    }
}
