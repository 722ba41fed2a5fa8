/*
 * Tells a differ which search results match across updates and when a matched result needs
 * rebinding.
 */
package chatsearch

import androidx.recyclerview.widget.DiffUtil

/**
 * Results stand for the same thing when they point at the same chat or the same user.
 */
class ChatSearchItemCallback : DiffUtil.ItemCallback<ChatSearchItem>() {

    override fun areItemsTheSame(oldItem: ChatSearchItem, newItem: ChatSearchItem): Boolean {
        // Two missing ids compare as equal, so two user results without chats match when their
        // user ids match.
        return oldItem.chat?.channel?.id == newItem.chat?.channel?.id && oldItem.user?.id == newItem.user?.id
    }

    override fun areContentsTheSame(oldItem: ChatSearchItem, newItem: ChatSearchItem): Boolean {
        return oldItem == newItem
    }
}
