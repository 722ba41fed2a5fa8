/*
 * Provides static calls for group and institution operations on the MSApi service: loading
 * entries, activity, members and feeds, and muting, connecting, joining, leaving and pinned
 * messages. Several calls branch on TargetType to pick the group or the institution endpoint.
 * Analytics logging in setMuted and connectGroup is wrapped so that a failure is only logged and
 * the request is still sent. Invalid input in joinGroup, leaveGroup and setPinnedMessage is
 * reported by posting to the callback rather than by throwing.
 */
package net.fenratix.android.groups;

import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.fenratix.android.analytics.Analytics;
import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.FeedEntryContent;
import net.fenratix.android.api.MSApi;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.responses.Resource;
import net.fenratix.android.api.responses.Response;
import net.fenratix.android.api.responses.ResultList;
import net.fenratix.android.feed.models.GenericEntry;
import net.fenratix.android.feed.models.GenericFeedPaginatedResponse;
import net.fenratix.android.groups.pinnedmessage.PinnedMessage;
import net.fenratix.android.utils.AppLog;
import net.fenratix.android.utils.ProguardKeepForTesting;

import retrofit.Callback;
import retrofit.RetrofitError;

public class GroupsManager extends ApiCaller {

    public static void setMuted(String targetType, String id, boolean mute, Callback<MSApi.MutedResponse> callback) {
        try {
            // A null targetType throws here, is logged by the catch, and is still passed on to the
            // request.
            boolean institution = targetType.equals(Typeable.TargetType.INSTITUTION.toString());
            Analytics.logEvent(
                    institution ? "Institution" : "Group",
                    mute ? "Mute" : "Unmute",
                    id, true, false);
        } catch (Exception e) {
            AppLog.error("Error sending analytics mute/unmute", e);
        }

        // This service call takes the id before the target type, the reverse of most calls here.
        api().setMuted(id, targetType, mute, callback);
    }

    public static void loadGroupEntry(String targetType, String id, ApiCallback<Resource<GroupEntry>> callback) {
        api().getGroupEntry(targetType, id, callback);
    }

    public static void loadGroupActivity(
            String targetType, String id, int page, ApiCallback<Resource<GroupsActivityResponse>> callback) {
        api().getGroupActivity(targetType, id, page, callback);
    }

    public static void loadGroupActivityUpdates(
            String targetType, String id, int page, ApiCallback<Resource<GroupsActivityResponse>> callback) {
        api().getGroupActivityUpdates(targetType, id, page, callback);
    }

    public static void loadGroupsByUser(String userId, int page, ApiCallback<ResultList<Group>> callback) {
        api().getGroupsByUser(userId, page, callback);
    }

    /**
     * Any other type, including null, throws at once instead of reaching the callback.
     */
    public static void loadGroupsFeed(Typeable.TargetType type, int page, ApiCallback<Resource<GroupsFeedResponse>> callback) {
        if (type == Typeable.TargetType.INSTITUTION) {
            api().getInstitutionFeed(page, callback);
        } else if (type == Typeable.TargetType.GROUP) {
            api().getGroupFeed(page, callback);
        } else {
            throw new IllegalArgumentException("Only supports TargetType.INSTITUTION || TargetType.GROUP");
        }
    }

    public static void connectGroup(final GroupEntry entry, boolean connect, final ApiCallback<GroupEntry> callback) {
        // The id comes from entry.getId(), not from getGroupId(), which returns the target's URL.
        String targetType = entry.getTarget().getType().toString();
        String id = entry.getId();

        try {
            boolean institution = targetType.equals(Typeable.TargetType.INSTITUTION.toString());
            Analytics.logEvent(
                    institution ? "Institution" : "Group",
                    connect ? "Connect" : "Disconnect",
                    id, true, connect);
            Analytics.logEvent("fb_mobile_rate");
        } catch (Exception e) {
            AppLog.error("Error sending groups analytics connect/disconnect", e);
        }

        // On success the caller's own entry object is updated in place with the server's status
        // and then handed back.
        api().setConnected(targetType, id, connect, new ApiCallback<MSApi.ConnectionResponse>() {
            @Override
            public void onSuccess(MSApi.ConnectionResponse response) {
                entry.setConnectionStatus(response.getStatus().toString());
                callback.onSuccess(entry);
            }

            @Override
            public void onError(@Nullable RetrofitError error, String errorText) {
                callback.onError(error, errorText);
            }
        });
    }

    public static void joinGroup(BasicUser user, Group group, ApiCallback<Response> callback) {
        if (user == null || group == null) {
            // new Handler() binds to the calling thread's looper, so this must be called from a
            // looper thread; the error then arrives after this method returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, "Invalid parameters");
                }
            });
            return;
        }

        MSApi.UserRequestBody userRequestBody = new MSApi.UserRequestBody(user);
        // Institutions use their own endpoints; every other type, GROUP included, uses the group
        // endpoints.
        if (group.getType() == Typeable.TargetType.INSTITUTION) {
            api().joinInstitution(group.getId(), userRequestBody, callback);
        } else {
            api().joinGroup(group.getId(), userRequestBody, callback);
        }
    }

    public static void leaveGroup(BasicUser user, Group group, ApiCallback<Response> callback) {
        if (user == null || group == null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, "Invalid parameters");
                }
            });
            return;
        }

        MSApi.UserRequestBody userRequestBody = new MSApi.UserRequestBody(user);
        if (group.getType() == Typeable.TargetType.INSTITUTION) {
            api().leaveInstitution(group.getId(), userRequestBody, callback);
        } else {
            api().leaveGroup(group.getId(), userRequestBody, callback);
        }
    }

    public static void loadGroupMembers(String targetType, String id, int page,
                                        ApiCallback<ResultList<BasicUser>> callback) {
        api().getGroupMembers(targetType, id, page, callback);
    }

    public static void loadInstitutionActivity(
            String targetType, String id, int page, ApiCallback<Resource<GroupsActivityResponse>> callback) {
        api().getInstitutionActivity(targetType, id, page, callback);
    }

    /**
     * An empty or null id fails with an unexpected RetrofitError. A null message or empty body
     * clears the pin, and anything else sets it. A group whose type is neither GROUP nor
     * INSTITUTION sends no request and leaves the callback uncalled.
     */
    public static void setPinnedMessage(@Nullable PinnedMessage message, @NonNull Group group,
                                        Callback<Response> callback) {
        String id = group.getId();
        if (TextUtils.isEmpty(id)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.failure(RetrofitError.unexpectedError("id was equal to null",
                            new IllegalArgumentException()));
                }
            });
        } else if (message == null || TextUtils.isEmpty(message.getBody())) {
            if (group.getType() == Typeable.TargetType.GROUP) {
                api().clearGroupPinnedMessage("", id, callback);
            } else if (group.getType() == Typeable.TargetType.INSTITUTION) {
                api().clearInstitutionPinnedMessage("", id, callback);
            }
        } else {
            if (group.getType() == Typeable.TargetType.GROUP) {
                api().setGroupPinnedMessage(id, message, callback);
            } else if (group.getType() == Typeable.TargetType.INSTITUTION) {
                api().setInstitutionPinnedMessage(id, message, callback);
            }
        }
    }

    private static MSApi.MSApiService api() {
        return MSApi.getService();
    }

    public static class GroupsActivityResponse extends GenericFeedPaginatedResponse<GroupEvent> {
        @ProguardKeepForTesting
        public GroupsActivityResponse(GenericFeedPaginatedResponse<?> base) {
            super(base);
        }
    }

    public static class GroupsFeedResponse extends GenericFeedPaginatedResponse<GroupEntry> {

    }

    /**
     * Event of an activity in the group.
     */
    public static class GroupEvent extends GenericEntry<FeedEntryContent> {

        /**
         * False unless setCanEdit sets it; the converting constructor also resets it to false.
         */
        private boolean canEdit;
        private List<String> users;

        public GroupEvent() {
        }

        /**
         * Takes a raw GenericEntry and keeps a reference to its user id list rather than a copy.
         */
        public GroupEvent(GenericEntry entry) {
            super(entry, new TypeToken<FeedEntryContent>() {});
            users = entry.getUserIds();
            canEdit = false;
        }

        @Override
        public List<String> getUserIds() {
            // Returned as stored, so it can be null, unlike GroupEntry.getUserIds.
            return users;
        }

        @ProguardKeepForTesting
        public boolean canEdit() {
            return canEdit;
        }

        @ProguardKeepForTesting
        public void setCanEdit(boolean canEdit) {
            this.canEdit = canEdit;
        }
    }
}
