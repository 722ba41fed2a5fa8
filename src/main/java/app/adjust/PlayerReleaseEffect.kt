/*
 * Detaches a video size listener from its player when the effect ends and leaves the player
 * unreleased.
 */
package app.adjust

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerReleaseEffect(
    private val player: ExoPlayer,
    private val listener: VideoSizeListener
) : DisposableEffectResult {
    override fun dispose() {
        this@PlayerReleaseEffect.player.removeListener(this@PlayerReleaseEffect.listener)
    }
}
