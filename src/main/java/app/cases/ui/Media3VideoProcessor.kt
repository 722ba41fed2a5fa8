/*
 * Re-encodes one video at a time through MediaTransformer, writes the result beside the input file
 * and reports it to an EncodeListener. encode checks and sets the encoding flag, then launches
 * processVideoAsync on the main dispatcher and returns at once. Every completion path clears the
 * flag before calling onEncodeComplete or onEncodeError. release only clears the flag, so a new
 * request is accepted afterwards.
 */
package app.cases.ui

import android.util.Log
import app.video.effect.VideoRenderer.EncodeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.App
import net.fenratix.android.alvomex.fx.MediaTransformer
import java.io.File
import java.util.UUID

class Media3VideoProcessor : VideoProcessor {

    private companion object {
        /**
         * Number of leading UUID characters kept in output names. The first eight characters of a
         * UUID string are hex digits.
         */
        private const val uuidPrefixLength = 8
    }

    private val transformer = MediaTransformer(App.getContext())
    private var encoding = false

    override fun encode(listener: EncodeListener, videoSize: CaseFile.Size, filePath: String, rotation: Int) {
        // A second request made while one is running fails at once through the listener instead of
        // waiting.
        if (encoding) {
            Log.w("Media3VideoProcessor", "Already encoding - ignoring new encode request")
            listener.onEncodeError(IllegalStateException("Already encoding a video"))
            return
        }

        encoding = true
        Log.d("Media3VideoProcessor", "Starting Media3 video processing for: $filePath")

        // Results arrive later through the listener, on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                processVideoAsync(filePath, listener, rotation)
            } catch (e: Exception) {
                Log.e("Media3VideoProcessor", "Error during Media3 video processing", e)
                encoding = false
                listener.onEncodeError(e)
            }
        }
    }

    override fun release() {
        Log.d("Media3VideoProcessor", "Releasing Media3VideoProcessor")
        encoding = false
    }

    private suspend fun processVideoAsync(filePath: String, listener: EncodeListener, rotation: Int) {
        try {
            Log.d("Media3VideoProcessor", "Starting Media3 video processing: $filePath with rotation: ${rotation}°")

            // Clean file path - remove file:// prefix if present
            val cleanInputPath = if (filePath.startsWith("file://")) {
                filePath.removePrefix("file://")
            } else {
                filePath
            }
            Log.d("Media3VideoProcessor", "Cleaned input path: $cleanInputPath")

            // Generate output file path
            val inputFile = File(cleanInputPath)
            // For a bare file name, parent is null, and File(null, child) then resolves the output
            // against the working directory.
            val outputDir = inputFile.parent
            val baseName = inputFile.nameWithoutExtension
            val uniqueId = UUID.randomUUID().toString().substring(0, uuidPrefixLength)
            // Example: /sdcard/clip.mov with id 1a2b3c4d gives /sdcard/clip_media3_1a2b3c4d.mp4.
            // The random suffix keeps repeated encodes of the same input from writing to the same
            // name.
            val outputFile = File(outputDir, "${baseName}_media3_$uniqueId.mp4")

            Log.d("Media3VideoProcessor", "Output file: ${outputFile.absolutePath}")

            // Process video using MediaTransformer with rotation
            val success = transformer.encodeMedia(cleanInputPath, outputFile.absolutePath, rotation)

            if (success) {
                Log.d("Media3VideoProcessor", "Media3 video processing completed successfully: ${outputFile.absolutePath}")
                // The flag is cleared before the callback, so the listener can start another
                // encode from inside it.
                encoding = false
                listener.onEncodeComplete(outputFile)
            } else {
                Log.e("Media3VideoProcessor", "Media3 video processing failed - transformer returned false")
                encoding = false
                listener.onEncodeError(Exception("Media3 transformer encoding failed"))
            }

        } catch (e: Exception) {
            Log.e("Media3VideoProcessor", "Error during Media3 video processing", e)
            encoding = false
            listener.onEncodeError(e)
        }
    }
}
