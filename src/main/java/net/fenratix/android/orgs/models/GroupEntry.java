/*
 * Holds a Group target with per-entry permission flags, member and case counts, admin and founder
 * flags, an optional invite and a promo link. Gson fills it through the no-arg constructor, while
 * the Group constructor makes a partial entry marked not fully loaded. Equality and hashing both
 * go by the target id, so a set keeps one entry per group id.
 */
package net.fenratix.android.orgs.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.feed.models.GenericEntry;
import net.fenratix.android.feed.models.PromoLink;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GroupEntry extends GenericEntry<Group> {

    /**
     * Left null when the JSON has no users key; getUserIds then stores an empty list on the first
     * call, and later calls return that same list.
     */
    @SerializedName("users")
    private List<String> userIds;

    private boolean canJoin;
    private boolean canLeave;
    private int otherMemberCount;
    private int colleagueMemberCount;
    private boolean isAdmin;
    private boolean isFounder;
    private String restrictedReason;
    private boolean canInvite;
    /**
     * True for entries built through the no-arg constructor; the Group constructor clears it.
     */
    private boolean isFullyLoaded = true;
    /**
     * Stored as the raw name; getConnectionStatus maps it through ConnectionStatus.fromName on
     * every call.
     */
    private String connectionStatus;
    private PromoLink promoLink;

    private int casesCount;

    @SerializedName("can_create_case")
    private boolean canCreateCase;

    public int getNewActivityCount() {
        return newActivityCount;
    }

    /**
     * Has no setter here, so it stays 0 unless deserialization fills it.
     */
    private int newActivityCount;

    @SerializedName("can_post_to_feed")
    private boolean canPostToFeed;

    @Override
    public List<String> getUserIds() {
        if (userIds == null) userIds = new ArrayList<>();
        return userIds;
    }

    /**
     * Inner rather than static, so each Invite is bound to an enclosing GroupEntry; it holds the
     * invite time and the inviter as plain strings.
     */
    @ProguardKeep
    public class Invite {

        private String invitedAt;
        private String invitedBy;

        public String getInvitedAt() {
            return invitedAt;
        }

        public String getInvitedBy() {
            return invitedBy;
        }
    }

    private Invite invite;

    private boolean canShare;

    public GroupEntry() {
    }

    /**
     * group.getConnectionStatus() must be non-null, since toString is called on it. Counts and
     * permission flags keep their 0 or false defaults, and isFullyLoaded set to false tells
     * callers so.
     */
    public GroupEntry(Group group) {
        connectionStatus = group.getConnectionStatus().toString();
        setTarget(group);
        isFullyLoaded = false;
    }

    /**
     * Two entries are equal when they are the same class and their targets share an id; obj must
     * not be null and both targets need a non-null id. hashCode is derived from the target id.
     */
    @Override
    public boolean equals(Object obj) {
        return this.getClass() == obj.getClass() &&
                (((GroupEntry) obj).getTarget()).getId().equals(getTarget().getId());
    }

    @Override
    public int hashCode() {
        return getTarget().getId().hashCode();
    }

    public boolean getCanCreateCase() {
        return canCreateCase;
    }

    public boolean getCanInvite() {
        return canInvite;
    }

    public boolean getCanJoin() {
        return canJoin;
    }

    public boolean getCanLeave() {
        return canLeave;
    }

    public boolean getCanPostToFeed() {
        return canPostToFeed;
    }

    /**
     * Adds colleague and other members, e.g. 3 colleagues and 12 others give 15.
     */
    public int getTotalMemberCount() {
        return (colleagueMemberCount + otherMemberCount);
    }

    public int getCasesCount() {
        return casesCount;
    }

    public ConnectionStatus getConnectionStatus() {
        return ConnectionStatus.fromName(connectionStatus);
    }

    public Invite getInvite() {
        return invite;
    }

    public int getOtherMemberCount() {
        return otherMemberCount;
    }

    public PromoLink getPromoLink() {
        return promoLink;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean getCanShare() {
        return canShare;
    }

    public boolean isFounder() {
        return isFounder;
    }

    public boolean isFullyLoaded() {
        return isFullyLoaded;
    }

    public String getRestrictedReason() {
        return restrictedReason;
    }

    public void setCanInvite(boolean canInvite) {
        this.canInvite = canInvite;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public void setFullyLoaded(boolean fullyLoaded) {
        isFullyLoaded = fullyLoaded;
    }

    public void setOtherMemberCount(int otherMemberCount) {
        this.otherMemberCount = otherMemberCount;
    }
}
