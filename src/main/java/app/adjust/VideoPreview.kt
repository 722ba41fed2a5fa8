/*
 * Passes the player and effect values straight to VideoEffectPlayer, mapping applyEffect to its
 * drawingEnabled flag; it keeps no state.
 */
package app.adjust

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.media3.exoplayer.ExoPlayer
import videoplayer.VideoEffectPlayer

/**
 * Preview of the masking screen: the video with its effects, where touches paint the concealing
 * mask when applyEffect is set.
 */
@Composable
fun VideoPreview(
    player: ExoPlayer,
    modifier: Modifier,
    brightness: Float,
    contrast: Float,
    rotation: Float,
    applyEffect: Boolean
) {
    VideoEffectPlayer(player, modifier, brightness, contrast, rotation, drawingEnabled = applyEffect)
}
