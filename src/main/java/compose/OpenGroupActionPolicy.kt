/*
 * Join rules where joinability depends on isApprovalRequired, while visibility still requires
 * isOpen.
 */
package compose

import net.fenratix.android.orgs.models.Group

class OpenGroupActionPolicy : GroupActionRules() {

    override fun joinButtonLabel(group: Group, joinButtonText: String): String {
        return if (isGroup(group)) joinButtonText else "Follow"
    }

    override fun isJoinable(group: Group): Boolean {
        // For example, an open, unconnected group with isApprovalRequired false gives false here.
        return group.isApprovalRequired && isNotConnected(group)
    }

    override fun isActionVisible(
        group: Group,
        joinable: Boolean,
        joined: Boolean
    ): Boolean {
        // The joined argument is not read here; only the passed joinable value gates plain groups.
        val joinableGroup = group.isOpen && isNotConnected(group) && isGroup(group) && joinable
        val joinableInstitution = group.isOpen && isNotConnected(group) && isInstitution(group)
        return joinableGroup || joinableInstitution
    }
}
