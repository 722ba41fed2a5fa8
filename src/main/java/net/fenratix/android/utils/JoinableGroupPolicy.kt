/*
 * Menu item policy for open groups the user has no connection to yet; both branches return only a
 * report item.
 */
package net.fenratix.android.utils

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntryData

/**
 * Covers OPEN-access groups the user has not joined: report (joining is JoinGroupMenuRule's item).
 */
class JoinableGroupPolicy : MenuItemProvider() {
    override fun isAllowed(groupEntry: GroupEntryData): Boolean {
        return groupEntry.group.accessType == GroupAccessType.OPEN &&
                groupEntry.group.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED
    }

    override fun getMenuItems(isAdmin: Boolean, groupEntry: GroupEntryData): List<IdTitleItem> {
        // Admins get GroupAction.REPORT_GROUP and everyone else gets GroupAction2.REPORT_GROUP. No
        // flag of the entry is read here, and isAllowed is not checked.
        return if (isAdmin) {
            listOf(GroupAction.REPORT_GROUP)
        } else {
            listOf(GroupAction2.REPORT_GROUP)
        }
    }
}
