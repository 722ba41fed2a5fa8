/*
 * A menu item provider that matches an entry only when its group is OPEN and its connection status
 * is SENT. Every match gets the same two actions.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntryData

/**
 * Covers OPEN-access groups where the connection status is SENT: report and withdraw.
 */
class SentOpenGroupPolicy : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.group.accessType == GroupAccessType.OPEN &&
                groupEntry.group.getConnectionStatus() == ConnectionStatus.SENT
    }

    override fun getMenuItems(isAdmin: Boolean, groupEntry: GroupEntryData): List<IdTitleItem> {
        // The entry does not affect the result; only isAdmin chooses between the GroupAction and
        // GroupAction2 constants.
        return if (isAdmin) {
            listOf(GroupAction.REPORT_GROUP, GroupAction.WITHDRAW_REQUEST)
        } else {
            listOf(GroupAction2.REPORT_GROUP, GroupAction2.WITHDRAW_REQUEST)
        }
    }
}
