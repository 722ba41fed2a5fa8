/*
 * Parses EXIF from an in-memory JPEG and maps its orientation tag to degrees. Nothing is kept
 * between calls.
 */
package imagerotation

import android.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.IOException

/**
 * Reads how far a JPEG must be turned clockwise to show upright, from its EXIF orientation.
 */
object ImageRotationReader {

    /**
     * The rotation in degrees (0, 90, 180 or 270). Bytes without readable EXIF data give 0.
     */
    fun getRotation(imageBytes: ByteArray): Int {
        return try {
            val exif = ExifInterface(ByteArrayInputStream(imageBytes))
            // A missing tag counts as normal. Mirrored orientations fall to else, so a flipped
            // image reports 0.
            when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            // Only IOException is caught, so other exceptions from the parser reach the caller.
            0
        }
    }
}
