/*
 * Holds the mutable fields that the presenter edits in place and re-emits. The conversation fields
 * are filled together when a chat is opened.
 */
package createchat

import chatitems.ChatListItem
import chatitems.ChatListItemData
import chatsearch.ChatSearchItem
import errors.ChatError
import java.util.UUID
import net.fenratix.android.api.User
import net.fenratix.android.chat.model.Participant

/**
 * What the new-chat screen shows: the user's existing chats, the colleagues found for the search
 * query, and the chat to open with CREATE_CHAT or SHOW_CONVERSATION.
 */
class CreateChatViewState {
    var action: CreateChatAction = CreateChatAction.NONE
    var isLoading: Boolean = false
    var error: ChatError = ChatError.NONE
    val chatItems: MutableList<ChatListItem> = ArrayList()
    var searchQuery: String? = null
    var searchResults: List<ChatSearchItem> = emptyList()

    var conversationId: UUID? = null
    var conversationName: String? = null
    var user: User? = null
    var participants: List<Participant>? = null

    /**
     * Refills the same list instead of replacing it, since chatItems is a val; each data item is
     * wrapped in a ChatListItem.
     */
    fun setChatItems(items: List<ChatListItemData>) {
        chatItems.clear()
        items.mapTo(chatItems) { ChatListItem(it) }
    }
}
