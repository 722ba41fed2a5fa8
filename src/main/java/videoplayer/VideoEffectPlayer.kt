/*
 * Hosts a paintable GL video view in Compose. There is one view per player, registered with
 * VideoPaintHolder while on screen, and the effect arguments are pushed to it each time the
 * function recomposes.
 */
package videoplayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import effects.VideoPaintHolder
import net.fenratix.android.alvomex.fx.VideoPaintGLSurfaceView

/**
 * Shows the player's video through a [VideoPaintGLSurfaceView] with the given brightness,
 * contrast (both -1..1, 0 unchanged) and rotation in degrees. While shown, the view is the one
 * [VideoPaintHolder] hands out. With drawingEnabled, touches paint the mask.
 */
@Composable
fun VideoEffectPlayer(
    exoPlayer: ExoPlayer,
    modifier: Modifier,
    brightness: Float,
    contrast: Float,
    rotation: Float,
    drawingEnabled: Boolean = false
) {
    val context = LocalContext.current
    // Keyed on the player, so a new player gets a new view while recompositions keep the same one.
    val view = remember(exoPlayer) {
        VideoPaintGLSurfaceView(context).apply { setPlayer(exoPlayer) }
    }
    // Keyed on the view, so a replaced view is cleared from the holder and paused before its
    // successor registers.
    DisposableEffect(view) {
        VideoPaintHolder.set(view)
        onDispose {
            VideoPaintHolder.clear(view)
            view.onPause()
        }
    }
    // factory hands back the remembered view instead of creating one. update applies the current
    // arguments on recomposition, and rotation is the View property, so it turns the whole view.
    AndroidView(
        factory = { view },
        modifier = modifier,
        update = {
            it.setBrightness(brightness)
            it.setContrast(contrast)
            it.rotation = rotation
            it.setDrawingEnabled(drawingEnabled)
        }
    )
}
