package app.network.follows;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.TimeUnit;

import events.AppEvents;
import me.e_2;
import me.j_2;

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
 * Every request runs on AsyncTask.THREAD_POOL_EXECUTOR through mf.a_2.b and delivers its result
 * through pe.a_2.a().
 */
public class FollowRepository extends BaseRepository {

    public static class ConnectionResult {
        private String username;
        private ConnectionStatus status;

        ConnectionResult(String username, ConnectionStatus status) {
            this.username = username;
            this.status = status;
        }

        public ConnectionStatus getStatus() {
            return this.status;
        }

        public String getUsername() {
            return this.username;
        }
    }

    /**
     * Page requests return e_2 and chain k and c, while the other calls return j_2 and chain k0
     * and R.
     */
    public static e_2<ResultPaginatedReply<User>> getFollowersPage(int page) {
        return BaseRepository.getUserStatusService().getFollowers(page).k(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).c(pe.a_2.a());
    }

    public static e_2<ResultPaginatedReply<User>> getFollowingPage(int page) {
        return BaseRepository.getUserStatusService().getFollowing(page).k(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).c(pe.a_2.a());
    }

    public static j_2<ResultPaginatedReply<NetworkMember>> getNetworkMembers() {
        return BaseRepository.getUserStatusService().getNetworkMembers().k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    public static j_2<ResultPaginatedReply<User>> getAllUsers() {
        return BaseRepository.getUserStatusService().getAllUsers().k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    public static j_2<ResponseReply<GroupEntriesResponse>> getGroupEntries(String groupId) {
        return BaseRepository.getUserStatusService().getGroupEntries(groupId).k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    public static j_2<ResultPaginatedReply<User>> getUserPage(int page) {
        return BaseRepository.getUserStatusService().getUsers(page).k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    public static j_2<ResultPaginatedReply<User>> searchUsers(String query, int page) {
        return BaseRepository.getUserStatusService().searchUsers(query, page).k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    /**
     * The timeout is in milliseconds and is applied to the request itself, before the thread
     * switch.
     */
    public static j_2<ResultPaginatedReply<NetworkMember>> searchNetworkMembersWithTimeout(String query, long timeout, List<String> invitees) {
        return BaseRepository.getUserStatusService().searchNetworkMembers(query, invitees).s(timeout, TimeUnit.MILLISECONDS).k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    public static j_2<ResultPaginatedReply<NetworkMember>> searchNetworkMembers(String query, List<String> selectedUsers) {
        return BaseRepository.getUserStatusService().searchNetworkMembers(query, selectedUsers).k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    public static j_2<ConnectionResponse> requestConnection(String userId, String targetId, boolean follow) {
        // No source id is sent.
        return sendConnectionRequest(userId, targetId, follow, null);
    }

    public static j_2<ConnectionResponse> sendConnectionRequest(String userId, String targetId, boolean follow, String sourceId) {
        // Each response also posts app event 8 carrying the target id and the returned status.
        return BaseRepository.getUserStatusService().connect(userId, targetId, follow, sourceId).x(connectionResponse -> AppEvents.post(8, new FollowRepository.ConnectionResult(targetId, connectionResponse.getStatus()))).k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }

    public static j_2<FollowReply> setFollowing(String userId, boolean follow) {
        // The target type is always "user".
        return BaseRepository.getUserStatusService().follow("user", userId, follow).k0(mf.a_2.b(AsyncTask.THREAD_POOL_EXECUTOR)).R(pe.a_2.a());
    }
}
