/*
 * Wraps a Group target with the current user's membership, role and connection status plus
 * activity, case and member counts from the server. isFullyLoaded separates entries built locally
 * from a Group (false) from those created by the no-arg constructor, which keeps the field
 * initializer's true. GroupDetailsActivity overrides it from the promo link after parsing.
 */
package net.fenratix.android.groups;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.feed.models.GenericEntry;
import net.fenratix.android.feed.models.PromoLink;

public class GroupEntry extends GenericEntry<Group> {

    /**
     * The JSON key "users" is mapped onto this field.
     */
    @SerializedName("users")
    private List<String> userIds;
    private PromoLink promoLink;
    private boolean isAdmin;
    private boolean isFounder;
    private String connectionStatus;
    private int newActivityCount;
    private int colleagueMemberCount;
    private int otherMemberCount;
    private int casesCount;

    private boolean isFullyLoaded = true;

    // for GSON instantiation
    public GroupEntry() {
    }

    public GroupEntry(Group group) {
        setTarget(group);
        isFullyLoaded = false;
    }

    public boolean isFullyLoaded() {
        return isFullyLoaded;
    }

    public void setFullyLoaded(boolean fullyLoaded) {
        isFullyLoaded = fullyLoaded;
    }

    @NonNull
    @Override
    public List<String> getUserIds() {
        // Created lazily and kept, so the result is never null and additions made through the
        // returned list persist.
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        return userIds;
    }

    public ConnectionStatus getConnectionStatus() {
        // The stored string is converted on every call, and setConnectionStatus replaces it with
        // the new value.
        return ConnectionStatus.fromName(connectionStatus);
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public int getNewActivityCount() {
        return newActivityCount;
    }

    public int getCasesCount() {
        return casesCount;
    }

    /**
     * Sum of both member counts; for example, 12 colleagues and 30 others give 42.
     */
    public int getTotalMemberCount(){
        return colleagueMemberCount + otherMemberCount;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isFounder() {
        return isFounder;
    }

    public boolean isConfirmed() {
        return getConnectionStatus() == ConnectionStatus.CONFIRMED;
    }

    @Nullable
    public String getGroupId() {
        // The group id is taken from the target's URL, not from getId().
        return getTarget().getUrl();
    }

    @Nullable
    public PromoLink getPromoLink() {
        return promoLink;
    }
}
