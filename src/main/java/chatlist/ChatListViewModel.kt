/*
 * Holds the chat list's view state in a BehaviorSubject that starts with an empty state, so its
 * value is never null.
 */
package chatlist

import androidx.lifecycle.ViewModel
import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps the chat list's state across configuration changes; subscribers get the current state
 * first.
 */
class ChatListViewModel : ViewModel() {
    val viewState: BehaviorSubject<ChatListViewState> = BehaviorSubject.createDefault(ChatListViewState())
}
