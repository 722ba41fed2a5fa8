/*
 * Turns the stored edit values into one Media3 Effects object, adding a video effect only for each
 * edit that changes the picture, so default values give an empty list. The order is brightness,
 * contrast, mask overlay, then rotation.
 */
package effects

import android.graphics.BitmapFactory
import androidx.media3.common.Effect
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.Brightness
import androidx.media3.effect.Contrast
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.effect.TextureOverlay
import androidx.media3.transformer.Effects
import com.google.common.collect.ImmutableList
import net.fenratix.android.alvomex.util.RotationManager

/**
 * Builds the Media3 effects that bake the chosen edits into the exported video: brightness and
 * contrast (-1..1), rotation in degrees and the mask image laid over the picture. The audio is
 * left as it is.
 */
@UnstableApi
class AudioEffectsBuilder(
    private val brightness: Float = 0f,
    private val contrast: Float = 0f,
    private val rotation: Float = 0f,
    private val maskPath: String? = null
) {
    fun build(): Effects {
        val videoEffects = ArrayList<Effect>()
        // 0 means untouched and adds nothing. Other values are clamped, so 1.5 becomes 1 and -3
        // becomes -1.
        if (brightness != 0f) {
            videoEffects.add(Brightness(brightness.coerceIn(-1f, 1f)))
        }
        if (contrast != 0f) {
            videoEffects.add(Contrast(contrast.coerceIn(-1f, 1f)))
        }
        // The mask is drawn in video coordinates, so it goes on before the picture is turned.
        maskPath?.let { path ->
            BitmapFactory.decodeFile(path)?.let { mask ->
                val overlays = ImmutableList.of<TextureOverlay>(BitmapOverlay.createStaticBitmapOverlay(mask))
                // Reached only when the file decoded; an unreadable or missing file leaves the
                // video without a mask.
                videoEffects.add(OverlayEffect(overlays))
            }
        }
        // The stored rotation goes through RotationManager first, and a result of 0 adds no
        // transformation.
        val degrees = RotationManager.getMedia3RotationDegrees(rotation)
        if (degrees != 0f) {
            videoEffects.add(ScaleAndRotateTransformation.Builder().setRotationDegrees(degrees).build())
        }
        return Effects(emptyList<AudioProcessor>(), videoEffects)
    }
}
