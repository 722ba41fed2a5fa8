/*
 * Holds one profile's data as mapped by Gson: the User under the JSON name "target", case, draft,
 * follower, following and connection counts, a follow flag, connection ids, and a map of related
 * users exposed through ApiCaller.HasUsers.
 */
package net.fenratix.android.profile;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.User;

public class UserProfile implements ApiCaller.HasUsers {
    @SerializedName("target")
    private User user;
    private String description;
    /**
     * Read from the JSON name "case_count"; the other fields use their own names.
     */
    @SerializedName("case_count")
    private int caseCount;
    /**
     * Kept as the raw string, with setConnectionStatus storing a new one directly.
     */
    private String connectionStatus;
    private Map<String, BasicUser> users;
    private int connectionCount;
    private int draftCaseCount;
    private int followingCount;
    private int followerCount;
    private int followingCaseCount;
    private boolean followsTarget;
    private List<String> connections;

    @Override
    public Map<String, BasicUser> getUsers() {
        return users;
    }

    public int getDraftCaseCount() {
        return draftCaseCount;
    }

    public int getFollowingCaseCount() {
        return followingCaseCount;
    }

    public User getUser() {
        return user;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFollowsTarget() {
        return followsTarget;
    }

    /**
     * Allows the follow flag to be updated locally.
     */
    public void setFollowsTarget(boolean followsTarget) {
        this.followsTarget = followsTarget;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public int getCaseCount() {
        return caseCount;
    }

    public ConnectionStatus getConnectionStatusType() {
        // Converts the stored string on every call through ConnectionStatus.fromName.
        return ConnectionStatus.fromName(connectionStatus);
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public List<String> getConnections() {
        return connections;
    }
}
