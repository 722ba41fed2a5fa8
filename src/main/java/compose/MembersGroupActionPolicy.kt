/*
 * Join rules: a group is joinable when it is open and not connected. The action shows for open,
 * unconnected groups when the caller's joinable is true, or for institutions regardless of
 * joinable.
 */
package compose

import net.fenratix.android.orgs.models.Group

class MembersGroupActionPolicy : GroupActionRules() {

    override fun joinButtonLabel(group: Group, joinButtonText: String): String {
        // isGroup entries use the caller's text, every other entry "Follow".
        return if (isGroup(group)) joinButtonText else "Follow"
    }

    override fun isJoinable(group: Group): Boolean {
        return group.isOpen && isNotConnected(group)
    }

    override fun isActionVisible(
        group: Group,
        joinable: Boolean,
        joined: Boolean
    ): Boolean {
        val joinableGroup = group.isOpen && isNotConnected(group) && isGroup(group) && joinable
        val joinableInstitution = group.isOpen && isNotConnected(group) && isInstitution(group)
        return joinableGroup || joinableInstitution
    }
}
