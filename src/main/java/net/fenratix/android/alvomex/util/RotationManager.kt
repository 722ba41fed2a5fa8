package net.fenratix.android.alvomex.util

import android.os.Build
import net.fenratix.android.utils.AppLog
import androidx.media3.common.VideoSize

/**
 * Centralized utility for handling rotation calculations and aspect ratio updates.
 */
object RotationManager {

    /**
     * Normalize rotation degrees to 0-360 range.
     */
    fun normalizeDegrees(degrees: Float): Float {
        // Kotlin % keeps the sign of the dividend, so -90 % 360 is -90 and needs the +360 below to
        // become 270.
        var normalized = degrees % 360f
        if (normalized < 0) {
            normalized += 360f
        }
        return normalized
    }

    /**
     * Convert rotation degrees to Media3 TextureView rotation.
     * 
     * @param degrees Rotation in degrees
     * @return Corrected rotation for Media3 TextureView
     */
    fun getMedia3RotationDegrees(degrees: Float): Float {
        // Input is snapped to a quarter turn first, so 100 becomes 90 and returns -90.
        val validatedDegrees = validateRotation(degrees)
        
        // Negate the degrees for Media3
        val media3Rotation = -validatedDegrees
        
        AppLog.log("RotationManager: Media3 rotation: $validatedDegrees° -> $media3Rotation°")
        return media3Rotation
    }

    /**
     * Calculate rotation increment (90° steps).
     * 
     * @param current Current rotation in degrees
     * @return Next rotation in degrees
     */
    fun getNextRotation(current: Float): Float {
        val validatedCurrent = validateRotation(current)
        // Steps through 0, 90, 180, 270 and wraps 270 back to 0.
        val next = (validatedCurrent + 90f) % 360f
        
        AppLog.log("RotationManager: Next rotation: $validatedCurrent° -> $next°")
        return next
    }

    /**
     * Calculate correct aspect ratio considering video rotation.
     * Swaps width/height for 90° and 270° rotations.
     * 
     * @param videoSize Original video dimensions
     * @param rotation Current rotation in degrees
     * @return Aspect ratio to use for display
     */
    fun calculateAspectRatio(videoSize: VideoSize, rotation: Float): Float {
        val validatedRotation = validateRotation(rotation)
        val width = videoSize.width.toFloat()
        val height = videoSize.height.toFloat()
        
        // Zero or negative sizes would divide by zero or give a negative ratio, so 16:9 is
        // returned instead.
        if (width <= 0f || height <= 0f) {
            AppLog.log("RotationManager: Invalid video dimensions: ${width}x${height}, using default aspect ratio")
            return 16f / 9f // Default aspect ratio
        }
        
        // Swap dimensions for 90° and 270° rotations
        val aspectRatio = if (validatedRotation == 90f || validatedRotation == 270f) {
            // A 1920x1080 video at 90 degrees gives 1080/1920 = 0.5625.
            height / width  // Swap for 90° and 270°
        } else {
            width / height  // Normal for 0° and 180°
        }
        
        AppLog.log("RotationManager: Aspect ratio for ${width}x${height} at ${validatedRotation}°: $aspectRatio")
        return aspectRatio
    }

    /**
     * Convert rotation degrees to OpenGL rotation radians.
     * 
     * @param degrees Rotation in degrees
     * @return Rotation in radians for OpenGL
     */
    fun getOpenGLRotationRadians(degrees: Float): Float {
        // Snapped and negated, so 90 degrees gives about -1.5708 radians.
        val normalizedDegrees = validateRotation(degrees)
        
        // Negate the direction for OpenGL
        val corrected = -normalizedDegrees
        val radians = Math.toRadians(corrected.toDouble()).toFloat()
        
        return radians
    }

    /**
     * Validate rotation value is one of supported angles.
     * 
     * @param degrees Rotation in degrees
     * @return Validated rotation (0, 90, 180, or 270)
     */
    fun validateRotation(degrees: Float): Float {
        // Snapping is to the nearest quarter turn with lower bounds inclusive: 44.9 gives 0, 45
        // gives 90, 315 and above wrap to 0.
        val normalized = normalizeDegrees(degrees)
        
        // Round to nearest 90-degree increment
        return when {
            normalized < 45f -> 0f
            normalized < 135f -> 90f
            normalized < 225f -> 180f
            normalized < 315f -> 270f
            else -> 0f
        }
    }

    /**
     * Returns the rotation unchanged; logs when the device has known rotation issues.
     * 
     * @param degrees Rotation in degrees
     * @return Rotation in degrees
     */
    fun applyDeviceCompensation(degrees: Float): Float {
        // Only logs; the value is returned unchanged whatever the device.
        if (hasKnownRotationIssues()) {
            AppLog.log("RotationManager: Applied device compensation for rotation: $degrees°")
        }
        
        return degrees
    }

    /**
     * Check if current device has known rotation issues.
     */
    fun hasKnownRotationIssues(): Boolean {
        // Manufacturer and model substrings of devices with known rotation issues
        val problemDevices = listOf(
            "samsung" to "galaxy",
            "huawei" to "mate"
        )
        
        // Matching is by lowercase substring, so any model containing the text matches, not only a
        // prefix.
        val currentDevice = Build.MANUFACTURER.lowercase()
        val currentModel = Build.MODEL.lowercase()
        
        val hasIssues = problemDevices.any { (manufacturer, modelPrefix) ->
            currentDevice.contains(manufacturer) && currentModel.contains(modelPrefix)
        }
        
        if (hasIssues) {
            AppLog.log("RotationManager: Device $currentDevice $currentModel has known rotation issues")
        }
        
        return hasIssues
    }
}
