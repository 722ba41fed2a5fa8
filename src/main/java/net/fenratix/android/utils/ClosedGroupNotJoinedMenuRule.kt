/*
 * Menu rule for closed groups whose connection is anything other than CONFIRMED. It yields the
 * same item lists as the confirmed closed-group rule: admin items, create-case with both rights,
 * otherwise report only.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntryData

class ClosedGroupNotJoinedMenuRule : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.group.accessType == GroupAccessType.CLOSED && groupEntry.group.getConnectionStatus() != ConnectionStatus.CONFIRMED
    }

    override fun getMenuItems(isAdmin: Boolean, groupEntry: GroupEntryData): List<IdTitleItem> {
        return when {
            isAdmin -> listOf(GroupAction.REPORT_GROUP, GroupAction.CREATE_CASE)
            groupEntry.canCreateCase && groupEntry.canPostToFeed -> listOf(
                GroupAction2.REPORT_GROUP, GroupAction2.CREATE_CASE
            )

            else -> listOf(GroupAction2.REPORT_GROUP)
        }
    }
}
