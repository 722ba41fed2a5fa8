package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * ViewModel that has only one state and updates it with reducers
 */
abstract class StateViewModel<S : Any> constructor(initialState: S) : ViewModel() {

    val state = MutableLiveData<S>(initialState)

    fun reduce(reducer: (S) -> S) {
        // A null current value skips the update, so the reducer never sees null.
        val currentState = state.value
        if (currentState != null) {
            val newState = reducer(currentState)
            // Pushes the reduced value as the new state.
            state.value = newState
        }
    }

}
