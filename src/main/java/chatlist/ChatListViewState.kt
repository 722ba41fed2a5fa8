/*
 * A mutable holder that the presenter edits field by field and emits again as the same instance.
 * Chats and search results are kept in separate lists, with loading and error fields beside them.
 * The conversation fields are read with the SHOW_CONVERSATION action.
 */
package chatlist

import chatitems.ChatListItem
import chatsearch.ChatSearchItem
import errors.ErrorType
import java.util.UUID
import net.fenratix.android.api.User
import net.fenratix.android.chat.model.Participant

/**
 * What the chat list shows. The presenter changes it and emits it again; the conversation fields
 * describe the chat to open with SHOW_CONVERSATION.
 */
class ChatListViewState {
    var action: ChatListAction = ChatListAction.NONE
    /**
     * Starts as an ArrayList, so updateLastMessage's in-place edit also works before the first
     * load.
     */
    var chats: List<ChatListItem> = ArrayList()
    var isLoading: Boolean = false
    var isSearchLoading: Boolean = false
    var errorType: ErrorType = ErrorType.NONE
    var errorMessage: String? = null
    var searchQuery: String? = null
    var searchResults: List<ChatSearchItem> = emptyList()

    /**
     * Position of a row whose chat changed while the list was not shown; -1 when none.
     */
    var changedPosition: Int = -1

    var conversationId: UUID? = null
    var conversationName: String? = null
    var user: User? = null
    var participants: List<Participant>? = null
}
