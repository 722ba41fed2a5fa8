/*
 * Offers the join item when joining is allowed and the user is NOT_CONNECTED. Admins get the
 * GroupAction variant and other users get GroupAction2.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupEntryData

class JoinGroupMenuRule : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.canJoin && groupEntry.group.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED
    }

    override fun getMenuItems(isAdmin: Boolean, groupEntry: GroupEntryData): List<IdTitleItem> {
        return if (isAdmin) {
            listOf(GroupAction.JOIN_GROUP)
        } else {
            listOf(GroupAction2.JOIN_GROUP)
        }
    }
}
