/*
 * Adds the invite-colleague item whenever the connection is CONFIRMED and the entry allows
 * inviting. The result does not depend on admin status.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupEntryData

class InviteColleagueMenuRule : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.group.getConnectionStatus() == ConnectionStatus.CONFIRMED && groupEntry.canInvite
    }

    override fun getMenuItems(
        isAdmin: Boolean,
        groupEntry: GroupEntryData
    ): List<GroupAction2> {
        return listOf(GroupAction2.INVITE_COLLEAGUE)
    }
}
