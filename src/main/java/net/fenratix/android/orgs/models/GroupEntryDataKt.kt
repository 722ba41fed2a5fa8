/*
 * Builds a GroupEntryData from a GroupEntry and copies the entry's connection status onto the
 * group object it holds. The target must be a Group and the id must be set, or the conversion
 * throws.
 */
package net.fenratix.android.orgs.models

fun GroupEntry.toGroupEntryData(): GroupEntryData {
    // A non-null target that is not a Group gets past this check but fails with ClassCastException
    // at the cast below.
    if (target == null) {
        throw Exception("This GroupEntry's target is not a Group. Wasn't expecting that.")
    }
    // Always builds an Invite; when the entry has none, both fields are null.
    val invite = Invite(invite?.invitedBy, invite?.invitedAt)
    return GroupEntryData(
        id!!,
        target!! as Group,
        userIds,
        canCreateCase,
        canPostToFeed,
        connectionStatus,
        newActivityCount,
        casesCount,
        totalMemberCount,
        isAdmin,
        isFounder,
        promoLink,
        invite,
        canShare,
        canJoin,
        restrictedReason,
        canInvite,
        isFullyLoaded,
        isMutedTarget,
        canLeave,
        isFollowed
    ).also {
        // Keep the group's connection status in step with the entry's
        it.group.setConnectionStatus(it.connectionStatus)
    }
}
