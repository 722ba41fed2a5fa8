/*
 * Gson model of a resource entry with an UpdatesEntry payload, adding the caller's invite, share,
 * leave and join permissions on the target, a restriction reason and whether the target is
 * followed, each read from the snake_case key above it.
 */
package net.fenratix.android.orgs.details;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.feed.models.GenericResourceEntry;
import net.fenratix.android.feed.models.UpdatesEntry;

public final class ConnectionUpdateResource extends GenericResourceEntry<UpdatesEntry> {

    @SerializedName("can_invite")
    private Boolean canInvite;
    @SerializedName("can_share")
    private Boolean canShare;

    @SerializedName("can_leave")
    private Boolean canChooseToLeave;
    @SerializedName("can_join")
    private Boolean canJoin;
    @SerializedName("restricted_reason")
    private String restrictedReason = "";
    @SerializedName("follows_target")
    private Boolean followsTarget;
}
