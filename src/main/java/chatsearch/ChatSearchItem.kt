package chatsearch

import chatitems.ChatListItemData
import net.fenratix.android.api.BasicUser

/**
 * A search result of the chat screens: a colleague to chat with ([user]) or an existing chat
 * ([chat]), with the text and avatar its row shows.
 */
data class ChatSearchItem(
    val title: String,
    val subtitle: String?,
    val avatarUrl: String?,
    val user: BasicUser? = null,
    val chat: ChatListItemData? = null,
)
