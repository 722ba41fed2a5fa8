/*
 * Menu rule for approved-access groups where the user is NOT_CONNECTED. Admins get report and
 * request-membership from GroupAction.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntryData

class RequestMembershipMenuRule : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.group.accessType == GroupAccessType.APPROVED &&
                groupEntry.group.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED
    }

    override fun getMenuItems(isAdmin: Boolean, groupEntry: GroupEntryData): List<IdTitleItem> {
        return when {
            isAdmin -> listOf(
                GroupAction.REPORT_GROUP,
                GroupAction.REQUEST_MEMBERSHIP
            )

            // Because isAllowed requires APPROVED, non-admins reaching this rule through the
            // registry always match here and get only the report item.
            groupEntry.group.accessType == GroupAccessType.APPROVED -> listOf(
                GroupAction2.REPORT_GROUP
            )

            else -> listOf(
                GroupAction2.REPORT_GROUP,
                GroupAction2.REQUEST_MEMBERSHIP
            )
        }
    }
}
