/*
 * Join rules for groups that require approval. Both joining and showing the action need approval
 * required and no connection yet.
 */
package compose

import net.fenratix.android.orgs.models.Group

class GroupMembershipPolicy : GroupActionRules() {
    override fun isJoinable(group: Group): Boolean =
        group.isApprovalRequired && isNotConnected(group)

    override fun isActionVisible(
        group: Group,
        canManageMembershipRequests: Boolean,
        anonymous: Boolean
    ): Boolean {
        // A group-kind entry also needs canManageMembershipRequests, while an institution does
        // not.
        val isHiddenButApprovalRequired =
            group.isApprovalRequired && isNotConnected(group) && isGroup(group) && canManageMembershipRequests
        val isHidden =
            group.isApprovalRequired && isNotConnected(group) && isInstitution(group)
        return isHiddenButApprovalRequired || isHidden
    }

    override fun joinButtonLabel(group: Group, joinButtonText: String): String {
        // Any kind other than a group gets the fixed label "Follow" instead of joinButtonText.
        return if (isGroup(group)) joinButtonText else "Follow"
    }
}
