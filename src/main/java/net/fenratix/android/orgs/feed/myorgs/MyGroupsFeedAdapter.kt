/*
 * Subclass of GroupFeedAdapter whose rows are GroupEntryViewHolder instances, inflated from
 * item_group_list for every view type. It binds them with a listener it keeps itself, while item
 * building, keys and view types come from the parent.
 */
package net.fenratix.android.orgs.feed.myorgs

import android.view.LayoutInflater
import android.view.ViewGroup

import net.fenratix.android.R
import net.fenratix.android.utils.App

class MyGroupsFeedAdapter(onItemClickListener: GroupFeedAdapter.GroupActionListener) :
    GroupFeedAdapter(onItemClickListener) {
    private val actionListener: GroupFeedAdapter.GroupActionListener = onItemClickListener;

    override fun onBindViewHolder(holder: GroupViewHolder, i: Int) {
        holder.bind(App.getContext(), items[i], actionListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): GroupEntryViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group_list, parent, false)
        return GroupEntryViewHolder(view)
    }
}
