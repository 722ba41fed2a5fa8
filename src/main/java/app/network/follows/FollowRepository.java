/*
 * Wraps the user status service from BaseRepository in static RxJava helpers. They cover
 * followers, followed users, network members, suggestions, group entries, search and connection
 * changes. Each helper forwards its arguments to a service call and adds only scheduler switching;
 * the class holds no state between calls. Connection requests also post a ConnectionResult to the
 * EventBus when a response arrives, carrying the target user's new status.
 */
package app.network.follows;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.TimeUnit;

import events.EventBus;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.GroupEntriesResponse;

/**
 * Every request runs on AsyncTask.THREAD_POOL_EXECUTOR and delivers its result on the main thread.
 */
public class FollowRepository extends BaseRepository {

    /**
     * Event payload posted with code 8: the id of the user whose connection changed and the status
     * the server returned. getUsername returns that same id, not a display name.
     */
    public static class ConnectionResult implements UserEvents.ConnectionChanged {
        private String userId;
        private ConnectionStatus status;

        ConnectionResult(String userId, ConnectionStatus status) {
            this.userId = userId;
            this.status = status;
        }

        public ConnectionStatus getStatus() {
            return this.status;
        }

        public String getUsername() {
            return this.userId;
        }

        @Override
        public String getUserId() {
            return this.userId;
        }
    }

    /**
     * Page requests return a Flowable, while the other calls return an Observable.
     */
    public static Flowable<ResultPaginatedReply<User>> getFollowersPage(int page) {
        // subscribeOn moves the request onto the pool, and observeOn hands each emitted page back
        // to the main thread, so subscribers can touch views directly; the same pairing recurs in
        // every helper below.
        return BaseRepository.getUserStatusService().getFollowingUsers(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<ResultPaginatedReply<User>> getFollowingPage(int page) {
        return BaseRepository.getUserStatusService().getFollowedOutUsers(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<NetworkMember>> getNetworkMembers() {
        return BaseRepository.getUserStatusService().getPendingInvites().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Issues the same getSuggestedUsers service request as getSuggestedUsers further down; the two
     * helpers differ only in name.
     */
    public static Observable<ResultPaginatedReply<User>> getAllUsers() {
        return BaseRepository.getUserStatusService().getSuggestedUsers().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<GroupEntriesResponse>> getGroupEntries(String groupId) {
        return BaseRepository.getUserStatusService().getUserGroupsAndInstitutions(groupId).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<User>> getSuggestedUsers() {
        return BaseRepository.getUserStatusService().getSuggestedUsers().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<User>> getUserPage(int page) {
        return BaseRepository.getUserStatusService().getConnectedUsers(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<User>> searchUsers(String query, int page) {
        return BaseRepository.getUserStatusService().getUserConnections(query, page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<NetworkMember>> searchNetworkMembersWithTimeout(String query, long timeout, List<String> invitees) {
        // delay holds each emitted result for timeout milliseconds after it arrives; the request
        // itself starts at subscription, and errors are not delayed by default in RxJava.
        return BaseRepository.getUserStatusService().searchNetwork(query, invitees).delay(timeout, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<NetworkMember>> searchNetworkMembers(String query, List<String> selectedUsers) {
        return BaseRepository.getUserStatusService().searchNetwork(query, selectedUsers).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ConnectionResponse> requestConnection(String userId, String targetId, boolean follow) {
        // Same as sendConnectionRequest with a null sourceId.
        return sendConnectionRequest(userId, targetId, follow, null);
    }

    public static Observable<ConnectionResponse> sendConnectionRequest(String userId, String targetId, boolean follow, String sourceId) {
        // doOnNext sits before observeOn, so the bus post runs on the pool thread once per
        // response, before subscribers see it. The event names targetId, not userId, as the
        // changed user, and an error skips the post.
        return BaseRepository.getUserStatusService().connectWith(userId, targetId, follow, sourceId).doOnNext(connectionResponse -> EventBus.post(8, new FollowRepository.ConnectionResult(targetId, connectionResponse.getStatus()))).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FollowReply> setFollowing(String userId, boolean follow) {
        // The first argument fixes the followed entity type to "user".
        return BaseRepository.getUserStatusService().setFollowing("user", userId, follow).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }
}
