/*
 * Adapts a list of GroupEntry models to RecyclerView rows. createItem and getItemKey give
 * BaseListAdapter a GroupEntryItem and a key for each model. Each row is a GroupViewHolder bound
 * with the GroupActionListener passed to the constructor.
 */
package net.fenratix.android.orgs.feed.myorgs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import recycler.BaseListAdapter

import app.groups2.GroupEntryItem

import net.fenratix.android.R
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.utils.App

open class GroupFeedAdapter(onItemClickListener: GroupActionListener) :
    BaseListAdapter<GroupEntry, GroupEntryItem, GroupViewHolder>() {
    private val itemListener: GroupActionListener = onItemClickListener;

    override fun onBindViewHolder(holder: GroupViewHolder, i: Int) {
        // Binding uses the application context rather than the parent's, and every row gets the
        // same listener.
        holder.bind(App.getContext(), items[i], itemListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view: View
        if (viewType == 0) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_list, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_list, parent, false)
        }
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(i: Int): Int {
        val theme = items[i].target.theme
        // A missing theme counts as type 0, and type 1 needs a theme with displayCardTitle set.
        // For example, a null theme gives 0 and displayCardTitle true gives 1.
        return if (theme == null) 0 else if (theme.displayCardTitle) 1 else 0
    }

    override protected fun createItem(model: GroupEntry): GroupEntryItem {
        // The new item is updated from the same model before BaseListAdapter receives it.
        val item = GroupEntryItem(model)
        item.update(model)
        return item
    }

    override protected fun getItemKey(model: GroupEntry): Any {
        return if (model.id != null) {
            model.id!!
        } else ""
    }

    interface GroupActionListener {
        fun onGroupClicked(entry: GroupEntry)

        fun onActionClicked(entry: GroupEntry)

        fun onDetailsClicked(entry: GroupEntry)
    }
}
