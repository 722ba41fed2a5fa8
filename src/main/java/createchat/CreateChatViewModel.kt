/*
 * Holds the new-chat screen's state in a subject that the presenter pushes into and the screen
 * observes.
 */
package createchat

import androidx.lifecycle.ViewModel
import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps the new-chat screen's state across configuration changes; subscribers get the current
 * state first.
 */
class CreateChatViewModel : ViewModel() {
    val state: BehaviorSubject<CreateChatViewState> = BehaviorSubject.createDefault(CreateChatViewState())
}
