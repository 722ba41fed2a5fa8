/*
 * Keeps one CreateChatViewState inside the view model's subject, changes it in place and pushes
 * the same object again after each change. bind must come first, because the other methods read
 * the view model and the search needs the scope. Taps on chats or search results end in showChat,
 * which fills the conversation fields and sets the action.
 */
package createchat

import app.network.follows.FollowRepository
import chatdata.ChatCache
import chatitems.ChatListItem
import chatitems.ChatListItemData
import chatsearch.ChatSearchItem
import com.uber.autodispose.AutoDispose
import errors.ChatError
import events.ViewEvent
import io.reactivex.CompletableSource
import io.reactivex.disposables.Disposable
import java.util.UUID
import javax.inject.Inject
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.UserSession
import net.fenratix.android.chat.model.Channel
import net.fenratix.android.chat.model.Participant
import net.fenratix.android.utils.App

/**
 * Drives the new-chat screen: searches colleagues, and opens the chat with the one picked, the
 * user's existing one-to-one chat with them if there is one, or else a new chat that is kept in the
 * chat cache.
 */
class CreateChatPresenter @Inject constructor(private val chatCache: ChatCache) {

    private lateinit var viewModel: CreateChatViewModel
    private lateinit var scope: CompletableSource
    private var search: Disposable? = null

    /**
     * This is never null, because the subject is created with a default state; every change edits
     * this one object.
     */
    private val state: CreateChatViewState
        get() = viewModel.state.value!!

    /**
     * [scope] ends the presenter's work, e.g. when the screen is destroyed.
     */
    fun bind(viewModel: CreateChatViewModel, scope: CompletableSource) {
        this.viewModel = viewModel
        this.scope = scope
    }

    fun onChatItemClicked(event: ViewEvent<ChatListItem>) {
        showChat(event.item.channel, CreateChatAction.SHOW_CONVERSATION)
    }

    fun onSearchItemClicked(event: ViewEvent<ChatSearchItem>) {
        val colleague = event.item.user
        // Prefers the chat that the search item brings. Otherwise it looks through the listed
        // chats for a one-to-one chat whose sole participant is the colleague, which works because
        // listed channels leave the signed-in user out.
        val existing = event.item.chat ?: state.chatItems.map { it.channel }.firstOrNull { chat ->
            chat.channel.participants.size == 1 && chat.channel.participants[0].id == colleague?.id
        }
        when {
            // When neither a chat nor a colleague is found, the tap does nothing.
            existing != null -> showChat(existing, CreateChatAction.SHOW_CONVERSATION)
            colleague != null -> showChat(startChat(colleague), CreateChatAction.CREATE_CHAT)
        }
    }

    /**
     * Queries of three or more characters search the user's network for colleagues; shorter ones
     * clear the results.
     */
    fun onQueryChanged(query: String) {
        // The previous search is dropped first, so a slow reply for an older query cannot
        // overwrite the results of a newer one.
        search?.dispose()
        state.searchQuery = query
        // For example "ab" clears the results at once, while "abc" starts a search.
        if (query.length < 3) {
            state.searchResults = emptyList()
            state.action = CreateChatAction.DISPLAY_SEARCH_RESULTS
            emit()
            return
        }
        // AutoDispose ends the request when the scope completes. Only BasicUser results become
        // rows, and a missing name is shown as empty text.
        search = FollowRepository.searchNetworkMembersWithTimeout(query, 500L, listOf("users"))
            .`as`(AutoDispose.autoDisposable(scope))
            .subscribe({ reply ->
                state.searchResults = reply.results.orEmpty()
                    .filterIsInstance<BasicUser>()
                    .map { ChatSearchItem(title = it.name ?: "", subtitle = it.getJobTitle(), avatarUrl = it.avatarUrl, user = it) }
                state.action = CreateChatAction.DISPLAY_SEARCH_RESULTS
                emit()
            }, {
                // The earlier results and action stay as they were; only the error changes.
                state.error = ChatError.NETWORK
                emit()
            })
    }

    /**
     * A new chat between the signed-in user and [colleague]; each participant receives the chat's
     * messages on their own inbox channel.
     */
    private fun startChat(colleague: BasicUser): ChatListItemData {
        val me = UserSession.current(App.getAppContext())
        // Each inbox name is built from the user's id, so id 42 gives "inbox-42". The channel
        // itself uses the signed-in user's inbox.
        val self = Participant(me).copy(inbox = "inbox-${me.id}")
        val other = Participant(colleague).copy(inbox = "inbox-${colleague.id}")
        val name = colleague.name ?: ""
        // The cached and the returned channels share this random id, so both describe the same
        // chat.
        val id = UUID.randomUUID()
        // The cache keeps the user among the participants, so it knows the user's inbox; the
        // screens get the other participants only.
        chatCache.addChannel(ChatListItemData(Channel(id, self.inbox, listOf(self, other)), name, null, 0L))
        return ChatListItemData(Channel(id, self.inbox, listOf(other)), name, null, 0L)
    }

    private fun showChat(chat: ChatListItemData, action: CreateChatAction) {
        state.conversationId = chat.channel.id
        state.conversationName = chat.name
        state.user = UserSession.current(App.getAppContext())
        state.participants = chat.channel.participants
        // The action is set last and emit follows, so the screen sees a complete conversation when
        // it reacts to the action.
        state.action = action
        emit()
    }

    private fun emit() {
        viewModel.state.onNext(state)
    }
}
