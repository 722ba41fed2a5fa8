/*
 * Menu rule for approved-access groups where the connection is RECEIVED. The user is offered
 * report and withdraw-request, with admins getting the GroupAction items and others GroupAction2.
 * Both branches return from inside the if.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntryData

class PendingRequestMenuRule : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.group.accessType == GroupAccessType.APPROVED &&
                groupEntry.group.getConnectionStatus() == ConnectionStatus.RECEIVED
    }

    override fun getMenuItems(isAdmin: Boolean, groupEntry: GroupEntryData): List<IdTitleItem> {
        return if(isAdmin) {
            return listOf(
                GroupAction.REPORT_GROUP,
                GroupAction.WITHDRAW_REQUEST
            )
        } else {
            return listOf(
                GroupAction2.REPORT_GROUP,
                GroupAction2.WITHDRAW_REQUEST
            )
        }

    }

}
