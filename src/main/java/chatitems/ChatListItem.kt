package chatitems

/**
 * A row of a chat list: the chat it shows.
 */
data class ChatListItem(
    val channel: ChatListItemData,
)
