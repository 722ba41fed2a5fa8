/*
 * Holds the profile data returned for a user: counts of cases, connections, followers and follows,
 * a description, a connection list, capabilities and the follows-target flag.
 */
package net.fenratix.android.profile;

import java.util.List;

import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.TargetResponse;

public class UserTargetResponse extends TargetResponse<User> {
    /**
     * Public and read directly, unlike the other fields, which have getters.
     */
    public Capabilities capabilities;
    private boolean followsTarget;
    private int connectionCount;
    private List<String> connections;
    private String description;
    private int draftCaseCount;
    private int followerCount;
    private int followingCaseCount;
    private int followingCount;

    public int getCaseCount() {
        // caseCount is inherited from TargetResponse and is not declared here.
        return this.caseCount;
    }

    public int getConnectionCount() {
        return this.connectionCount;
    }

    public List<String> getConnections() {
        return this.connections;
    }

    public String getDescription() {
        return this.description;
    }

    public int getDraftCaseCount() {
        return this.draftCaseCount;
    }

    public int getFollowerCount() {
        return this.followerCount;
    }

    public int getFollowingCaseCount() {
        return this.followingCaseCount;
    }

    public int getFollowingCount() {
        return this.followingCount;
    }

    public boolean getFollowsTarget() {
        return this.followsTarget;
    }

    /**
     * This is the only setter, so the follow flag can change after loading while the counts stay
     * as received.
     */
    public void setFollowsTarget(boolean followsTarget) {
        this.followsTarget = followsTarget;
    }
}
