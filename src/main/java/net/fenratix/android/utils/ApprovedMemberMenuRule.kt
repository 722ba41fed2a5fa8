/*
 * Menu rule for approved-access groups where the user's connection is CONFIRMED. Admins get the
 * GroupAction report and create-case items.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntryData

class ApprovedMemberMenuRule : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.group.accessType == GroupAccessType.APPROVED &&
                groupEntry.group.getConnectionStatus() == ConnectionStatus.CONFIRMED
    }

    override fun getMenuItems(
        isAdmin: Boolean,
        groupEntry: GroupEntryData
    ): List<IdTitleItem> {
        return when {
            isAdmin -> listOf(
                GroupAction.REPORT_GROUP,
                GroupAction.CREATE_CASE
            )

            // Non-admins need both case-creation and feed-posting rights to get create-case.
            // Missing either one leaves only the report item.
            groupEntry.canCreateCase && groupEntry.canPostToFeed -> listOf(
                GroupAction2.REPORT_GROUP,
                GroupAction2.CREATE_CASE
            )

            else -> listOf(GroupAction2.REPORT_GROUP)
        }
    }
}
