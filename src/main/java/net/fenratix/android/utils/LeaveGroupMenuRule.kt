/*
 * Offers the leave item to confirmed members who are allowed to leave. For a GROUP target no
 * further condition applies. An INSTITUTION target additionally requires followsGroup.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.Typeable
import net.fenratix.android.orgs.models.GroupEntryData

class LeaveGroupMenuRule : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        val grp = (groupEntry.group.getConnectionStatus() == ConnectionStatus.CONFIRMED
                && groupEntry.canLeave
                && groupEntry.group.type == Typeable.TargetType.GROUP)

        // Same checks as grp, except the target is INSTITUTION and the user must also follow it.
        val inst =
            (groupEntry.group.getConnectionStatus() == ConnectionStatus.CONFIRMED && groupEntry.canLeave && groupEntry.group.type == Typeable.TargetType.INSTITUTION &&
                    groupEntry.followsGroup)

        return grp || inst
    }

    override fun getMenuItems(isAdmin: Boolean, groupEntry: GroupEntryData): List<IdTitleItem> {
        return if (isAdmin) {
            listOf(GroupAction.LEAVE_GROUP)
        } else {
            listOf(GroupAction2.LEAVE_GROUP)
        }
    }
}
