/*
 * Bridges Android lifecycle events into Compose by registering a LifecycleEventObserver inside a
 * DisposableEffect and removing it on dispose.
 */
package compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Calls onEvent for every lifecycle event of the composition's lifecycle owner while this is in
 * the composition; the observer is removed when it leaves.
 */
@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // rememberUpdatedState lets the observer always call the latest onEvent, so a new lambda on
    // recomposition does not re-register the observer.
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)
    // The effect is keyed on the owner. A different owner removes the old observer and adds a new
    // one to the new lifecycle.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventObserver { owner, event -> eventHandler.value(owner, event) }
        // Adding an observer replays the events up to the lifecycle's current state, so onEvent
        // may receive ON_CREATE, ON_START and others right away.
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
}
