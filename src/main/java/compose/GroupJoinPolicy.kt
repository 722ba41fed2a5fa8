/*
 * Applies join rules to a group: when the join action shows, when the group can be joined, and
 * what its button reads.
 */
package compose

import net.fenratix.android.orgs.models.Group

class GroupJoinPolicy : GroupActionRules() {

    override fun isActionVisible(
        group: Group,
        isAdmin: Boolean,
        isJoinDisabled: Boolean
    ): Boolean {
        // Open, not connected groups need isAdmin; open, not connected institutions are always eligible
        val groupOpen = group.isOpen && isNotConnected(group) && isGroup(group) && isAdmin
        val institutionOpen = group.isOpen && isNotConnected(group) && isInstitution(group)
        return groupOpen || institutionOpen
    }


    /**
     * A group that requires no approval returns false, even while unconnected.
     */
    override fun isJoinable(group: Group) = group.isApprovalRequired && isNotConnected(group)

    /**
     * Groups keep the caller's text; everything else reads Follow.
     */
    override fun joinButtonLabel(group: Group, joinButtonText: String): String {
        return if (isGroup(group)) {
            joinButtonText

        } else {
            "Follow"
        }
    }
}
