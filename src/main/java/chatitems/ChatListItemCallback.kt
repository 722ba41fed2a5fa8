/*
 * Tells DiffUtil how to match chat rows across list updates: identity is the channel's id, and
 * content is the equals of the whole item.
 */
package chatitems

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows stand for the same chat when the channel ids match, and look the same when nothing else
 * changed either.
 */
class ChatListItemCallback : DiffUtil.ItemCallback<ChatListItem>() {

    override fun areItemsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean {
        return oldItem.channel.channel.id == newItem.channel.channel.id
    }

    /**
     * Uses data-class equality, so a new name, last message or time marks the row as changed,
     * while the matching id keeps it in place.
     */
    override fun areContentsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean {
        return oldItem == newItem
    }
}
