/*
 * Keeps the capture screen's mode and pager page in two state flows, and does the file work around
 * captures: naming new output files in the cache, reading size and orientation back, and
 * classifying picked URIs. updateUiState keeps the page in step with the mode, while
 * updateSelectedPage moves only the page, so the two can differ after a swipe. The media readers
 * return null rather than throw when a file cannot be read.
 */
package net.fenratix.android.media

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.video.FileOutputOptions
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State and file work of the capture screen: which page (photo or video) is selected, where
 * captures are written, and the size and orientation of captured or picked media.
 */
class CameraDataViewModel : ViewModel() {

    /**
     * Idle is the photo page, Active the video page.
     */
    enum class UiState {
        Idle,
        Active
    }

    /**
     * Size of a photo or video in pixels, and the EXIF orientation of a photo.
     */
    data class MediaMetadata(
        val width: Int,
        val height: Int,
        val orientation: Int = ExifInterface.ORIENTATION_NORMAL
    )

    /**
     * Clockwise rotation in degrees that shows a photo upright.
     */
    data class Transformation(val rotation: Int)

    /**
     * Starts in photo mode on page 0, the same pairing that updateUiState keeps.
     */
    private val uiState = MutableStateFlow(UiState.Idle)
    private val pageIndex = MutableStateFlow(0)

    /**
     * Exposed read-only, so only this class can change the mode.
     */
    val uiStateFlow: Flow<UiState> = uiState

    /**
     * A StateFlow, so the pager can read the current page at once without waiting for an emission.
     */
    val pageIndexFlow: StateFlow<Int> = pageIndex

    /**
     * Selects the pager page: 0 photo, 1 video.
     */
    fun updateSelectedPage(page: Int) {
        // Leaves uiState untouched, so mode and page can disagree until updateUiState is called
        // again.
        pageIndex.value = page
    }

    fun updateUiState(state: UiState) {
        uiState.value = state
        // Active maps to page 1 and Idle to page 0; for example, updateUiState(Active) also sets
        // the page to 1.
        pageIndex.value = if (state == UiState.Active) 1 else 0
    }

    /**
     * Photos are written to a new file in the app cache, so the saved URI is a file URI.
     */
    fun createImageOutputFileOptions(context: Context): ImageCapture.OutputFileOptions {
        return ImageCapture.OutputFileOptions.Builder(createCaptureFile(context, "IMG_", ".jpg")).build()
    }

    fun createVideoOutputFileOptions(context: Context): FileOutputOptions {
        return FileOutputOptions.Builder(createCaptureFile(context, "VID_", ".mp4")).build()
    }

    /**
     * Photos and videos share the cache/capture directory; mkdirs is called every time, and its
     * result is ignored when the directory already exists.
     */
    private fun createCaptureFile(context: Context, prefix: String, suffix: String): File {
        val dir = File(context.cacheDir, "capture")
        dir.mkdirs()
        // Milliseconds in the stamp keep two captures in the same second apart; the US locale
        // keeps the digits ASCII whatever the device language.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        return File(dir, prefix + stamp + suffix)
    }

    /**
     * Reads the pixel size without decoding the image, and the EXIF orientation. Returns null
     * when the file is not a readable image.
     */
    fun readImageMetadata(file: File): MediaMetadata? {
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels, so its return value is ignored.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        // A file that cannot be decoded leaves a non-positive size, which is the sign used for
        // "not an image".
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null
        }
        // EXIF reading can throw on some formats; any failure falls back to normal orientation and
        // keeps the size already read.
        val orientation = try {
            ExifInterface(file.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        return MediaMetadata(options.outWidth, options.outHeight, orientation)
    }

    /**
     * Reads the frame size of a video; returns null when the file has no readable video track.
     */
    fun readVideoMetadata(file: File): MediaMetadata? {
        // Released in finally on every path, including when setDataSource throws.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            // extractMetadata gives null for a missing key, and toIntOrNull turns text that is not
            // a number into null; either case makes the result null.
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            if (width == null || height == null) null else MediaMetadata(width, height)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Mirrored orientations use the rotation of their unmirrored counterpart.
     */
    fun exifOrientationToTransformation(orientation: Int): Transformation {
        // For example, TRANSPOSE gives 90 and TRANSVERSE gives 270. FLIP_HORIZONTAL, NORMAL and
        // unknown values give 0, and the result carries no mirror flag, so only rotation is
        // applied.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> Transformation(90)
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> Transformation(180)
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> Transformation(270)
            else -> Transformation(0)
        }
    }

    fun getRecordingErrorMessage(cause: Throwable?): String {
        // Falls back to fixed English text when there is no cause or the cause has no message.
        return cause?.message ?: "Unknown recording error"
    }

    /**
     * Decided by the MIME type the content resolver reports; a null URI is not an image.
     */
    fun isImageMedia(context: Context, uri: Uri?): Boolean {
        if (uri == null) return false
        // When the resolver reports no type, as for many file URIs, the type is guessed from the
        // URI's file extension.
        val type = context.contentResolver.getType(uri)
            ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            )
        // Also false when neither source yields a type.
        return type?.startsWith("image/") == true
    }
}
