/*
 * Changes one ChatListViewState held by the view model and pushes it out again through emit after
 * each change. The screen reads its fields together with the action that says what to do. attach
 * must run first, because the view model and scope are lateinit. Loads read the cache on the IO
 * scheduler and apply the result on the main thread, and they are disposed when the scope
 * completes. showConversation records the opened chat, so updateLastMessage can later change that
 * row without a reload.
 */
package chatlist

import chatdata.ChatCache
import chatitems.ChatListItem
import chatitems.ChatListItemData
import chatsearch.ChatSearchItem
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.uber.autodispose.AutoDispose
import errors.ErrorType
import events.ViewEvent
import android.os.Looper
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import net.fenratix.android.api.UserSession
import net.fenratix.android.utils.App

/**
 * Drives the chat list: loads the chats from the chat cache, keeps them current as messages
 * arrive, searches them, and asks the screen to open a chat or start a new one by emitting the
 * changed view state.
 */
class ChatListPresenter @Inject constructor(private val chatCache: ChatCache) {

    /**
     * Set by attach; any use before that throws, because the field is still uninitialised.
     */
    private lateinit var viewModel: ChatListViewModel
    private lateinit var scope: CompletableSource

    /**
     * The chat opened last, whose row updateLastMessage changes.
     */
    private var openedChatId: UUID? = null

    /**
     * Whether the screen shows a list of chats yet (the empty state is none); later loads update
     * that list in place.
     */
    private var listShown = false

    /**
     * The view model's subject starts with a state, so value is never null here, and every change
     * goes to this one object.
     */
    private val state: ChatListViewState
        get() = viewModel.viewState.value!!

    /**
     * [scope] ends the presenter's work, e.g. when the screen is destroyed.
     */
    fun attach(viewModel: ChatListViewModel, scope: CompletableSource) {
        this.viewModel = viewModel
        this.scope = scope
    }

    fun onResume() {
        loadChats(false)
    }

    /**
     * Reads the chats from the cache; with [showLoading] the screen shows its loading state
     * meanwhile and then the list afresh, otherwise a list already shown is updated in place.
     */
    fun loadChats(showLoading: Boolean) {
        // The chat service signals from PubNub's threads; the screen's state changes on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The call is repeated on the main thread and this one returns, so state is only ever
            // touched there.
            AndroidSchedulers.mainThread().scheduleDirect { loadChats(showLoading) }
            return
        }
        if (showLoading) {
            state.isLoading = true
            emit()
        }
        Single.fromCallable { chatCache.getChats() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<List<ChatListItemData>>(scope))
            .subscribe({ chats ->
                state.isLoading = false
                // A fresh ArrayList, so updateLastMessage can replace a row in place.
                state.chats = ArrayList(chats.map { ChatListItem(it) })
                // Example: the first load that returns chats sets NONE and makes listShown true,
                // so the next onResume sets UPDATE_CHANNEL_LIST. With showLoading the action is
                // NONE and the screen draws the list anew. An empty result clears listShown, so
                // the next non-empty load arrives as NONE again.
                state.action = if (listShown && !showLoading) ChatListAction.UPDATE_CHANNEL_LIST else ChatListAction.NONE
                listShown = state.chats.isNotEmpty()
                emit()
            }, { error ->
                state.isLoading = false
                // The error path leaves chats and action as they were and only adds the error.
                state.errorType = ErrorType.UNKNOWN
                state.errorMessage = error.localizedMessage
                emit()
            })
    }

    /**
     * The conversation screen closed without a message to show; the list is read again.
     */
    fun onConversationClosed() {
        loadChats(false)
    }

    /**
     * Puts the last message sent in the chat opened last into its row; the screen redraws the row
     * at changedPosition when it shows again.
     */
    fun updateLastMessage(message: String?, timeToken: Long?) {
        // Without an opened chat, nothing changes.
        val chatId = openedChatId ?: return
        // The cast succeeds for the lists that loadChats and the initial state create; any other
        // list type ends the call with nothing changed.
        val chats = state.chats as? MutableList<ChatListItem> ?: return
        val index = chats.indexOfFirst { it.channel.channel.id == chatId }
        // A chat no longer in the list, or a null message, leaves the row as it is. Example:
        // message "hi" with a null timeToken swaps in the text and keeps the old time.
        if (index < 0 || message == null) return
        val chat = chats[index].channel
        chats[index] = ChatListItem(chat.copy(lastMessage = message, timeToken = timeToken ?: chat.timeToken))
        // Nothing is emitted here; the screen reads changedPosition the next time it renders.
        state.changedPosition = index
    }

    fun onStartNewChatClicked() {
        state.action = ChatListAction.DISPLAY_START_CHAT
        emit()
    }

    fun onChatItemEvent(event: ViewEvent<ChatListItem>) {
        showConversation(event.item.channel)
    }

    /**
     * A result without a chat asks the screen to open a conversation it cannot name.
     */
    fun onSearchItemEvent(event: ViewEvent<ChatSearchItem>) {
        val chat = event.item.chat
        if (chat != null) {
            showConversation(chat)
        } else {
            state.conversationName = null
            state.action = ChatListAction.SHOW_CONVERSATION
            emit()
        }
    }

    /**
     * Finds the chats whose name or participants contain [query], ignoring case; an empty query
     * finds nothing.
     */
    fun search(query: String) {
        // Example: " Ann " becomes "ann" and matches a chat named "Joanna". searchQuery keeps the
        // untrimmed query for the screen.
        val needle = query.trim().lowercase(Locale.getDefault())
        state.searchQuery = query
        state.searchResults = if (needle.isEmpty()) {
            emptyList()
        } else {
            // Only chats that are already loaded are searched, so every result carries a chat and
            // no user.
            state.chats.map { it.channel }
                .filter { chat ->
                    chat.name.lowercase(Locale.getDefault()).contains(needle) ||
                        chat.channel.participants.any { it.name?.lowercase(Locale.getDefault())?.contains(needle) == true }
                }
                .map { chat ->
                    ChatSearchItem(
                        title = chat.name,
                        subtitle = chat.lastMessage,
                        avatarUrl = chat.channel.participants.firstOrNull()?.avatarUrl,
                        chat = chat,
                    )
                }
        }
        // The action is set even for an empty query, so the screen shows the empty result list.
        state.action = ChatListAction.DISPLAY_SEARCH_RESULTS
        emit()
    }

    /**
     * A message reached the inbox; the chat service caches it, and the list is read again.
     */
    fun onMessageReceived(message: PNMessageResult) {
        // The message itself is not read; the whole list is loaded again.
        loadChats(false)
    }

    private fun showConversation(chat: ChatListItemData) {
        // Remembered for updateLastMessage, for when the conversation screen returns.
        openedChatId = chat.channel.id
        state.conversationId = chat.channel.id
        state.conversationName = chat.name
        // The session is read when the chat is opened, so the conversation gets the user signed in
        // at that moment.
        state.user = UserSession.current(App.getAppContext())
        state.participants = chat.channel.participants
        state.action = ChatListAction.SHOW_CONVERSATION
        emit()
    }

    private fun emit() {
        // The same object is pushed every time, so subscribers that hold an earlier emission also
        // see later changes.
        viewModel.viewState.onNext(state)
    }
}
