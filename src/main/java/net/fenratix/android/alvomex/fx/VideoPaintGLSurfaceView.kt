package net.fenratix.android.alvomex.fx

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import androidx.media3.exoplayer.ExoPlayer
import effects.VideoPaintRenderer
import net.fenratix.android.utils.AppLog
import kotlin.math.cos
import kotlin.math.sin

/**
 * GLSurfaceView for video painting with touch drawing support
 */
class VideoPaintGLSurfaceView(ctx: Context) : GLSurfaceView(ctx) {
    /**
     * Touches and settings reach the renderer through queueEvent, so renderer calls run on the GL
     * thread rather than the UI thread.
     */
    val renderer = VideoPaintRenderer()
    private var drawingEnabled = false
    private var rotation = 0f

    init {
        // Must be set before setRenderer, since GLSurfaceView reads the client version when the
        // renderer is attached.
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while drawing is off lets the touch fall through to views underneath.
        if (!drawingEnabled) return false

        when (event.actionMasked) {
            // Only down and move paint; up and cancel are still consumed by the return true below.
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                // Transform touch coordinates based on rotation
                val (transformedX, transformedY) = transformTouch(
                    event.x / width,
                    1f - event.y / height,  // Flip Y
                    rotation
                )

                // Coordinates are copied into vals before queueing, so the GL thread never reads
                // the MotionEvent after it is recycled.
                queueEvent { renderer.applyTouch(transformedX, transformedY) }
            }
        }
        return true
    }

    /**
     * Transform touch coordinates based on current rotation
     */
    private fun transformTouch(x: Float, y: Float, rotation: Float): Pair<Float, Float> {
        // Center the coordinates
        val centeredX = x - 0.5f
        // Rotation is about the view centre: with rotation 90, (1, 0.5) centres to (0.5, 0) and
        // maps back to (0.5, 0).
        val centeredY = y - 0.5f

        // Apply rotation based on reported rotation value
        val radians = Math.toRadians(rotation.toDouble())
        // cos and sin are taken once per touch from the stored rotation, which setRotation keeps
        // in step with the renderer.
        val cos = cos(radians).toFloat()
        val sin = sin(radians).toFloat()

        // Apply rotation transformation matrix
        // For clockwise rotation:
        // x' = x*cos(θ) + y*sin(θ)
        // y' = -x*sin(θ) + y*cos(θ)
        val rotatedX = centeredX * cos + centeredY * sin
        val rotatedY = -centeredX * sin + centeredY * cos

        // Re-center the coordinates
        val finalX = rotatedX + 0.5f
        val finalY = rotatedY + 0.5f

        // Log the transformation for debugging
        AppLog.log("Touch transform: ($x, $y) -> ($finalX, $finalY) with rotation ${rotation}° (corrected: ${rotation}°)")

        return Pair(finalX, finalY)
    }

    fun setBrightness(v: Float) {
        queueEvent { renderer.setBrightness(v) }
    }

    fun setContrast(v: Float) {
        queueEvent { renderer.setContrast(v) }
    }

    fun setDrawingEnabled(enabled: Boolean) {
        drawingEnabled = enabled
    }

    fun setPlayer(player: ExoPlayer) {
        renderer.setPlayer(player)
    }

    /**
     * This overrides View.setRotation, so the view itself is never rotated by the framework; only
     * the renderer and touch mapping see the angle.
     */
    override fun setRotation(degrees: Float) {
        rotation = degrees
        // Log the rotation change for debugging
        AppLog.log("VideoPaintGLSurfaceView: Setting rotation to $degrees degrees")
        queueEvent { renderer.setRotation(degrees) }
    }
}
