/*
 * Holds one GroupEntry as the data of a list item presenter whose updateView does nothing.
 */
package app.groups2

import mvp.BaseItemPresenter
import net.fenratix.android.orgs.feed.myorgs.GroupViewHolder
import net.fenratix.android.orgs.models.GroupEntry

class GroupEntryItem(
    groupEntry: GroupEntry
):  BaseItemPresenter<GroupEntry, GroupViewHolder>() {
    init {
        data = groupEntry
    }

    override fun updateView() {}
}
