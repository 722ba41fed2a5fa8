package app.viewmodel

import androidx.lifecycle.c0_2
import androidx.lifecycle.u0

/**
 * ViewModel that has only one state and updates it with reducers
 */
abstract class StateViewModel<S : Any> constructor(initialState: S) : u0() {

    val state = c0_2<S>(initialState)

    fun reduce(reducer: (S) -> S) {
        // A null current value skips the update, so the reducer never sees null.
        val currentState = state.f()
        if (currentState != null) {
            val newState = reducer(currentState)
            // Pushes the reduced value as the new state.
            state.p(newState)
        }
    }

}
