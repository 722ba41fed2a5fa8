/*
 * Cleans up when its disposable effect ends by unregistering the lifecycle observer and then
 * releasing the player.
 */
package app.adjust

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

class LifecycleObserverEffect(
    private val lifecycleOwner:
    LifecycleOwner,
    private val observer:
    LifecycleEventObserver,
    private val player: ExoPlayer
) : DisposableEffectResult {

    override fun dispose() {
        this@LifecycleObserverEffect.lifecycleOwner.lifecycle.removeObserver(this@LifecycleObserverEffect.observer)
        // Release comes after removing the observer, so no later pause or resume reaches a
        // released player.
        this@LifecycleObserverEffect.player.release()
    }
}
