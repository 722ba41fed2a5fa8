package net.fenratix.android.alvomex.fx

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import androidx.media3.common.MimeTypes
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import effects.AudioEffectsBuilder
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.fenratix.android.utils.Logger
import androidx.media3.common.MediaItem
import net.fenratix.android.alvomex.data.VideoDownloaderRegistry
import net.fenratix.android.alvomex.util.RotationManager
import net.fenratix.android.alvomex.util.TempFileManager

/**
 * Media transformation utility.
 *
 * Applies effects to a media item through the Media3 Transformer and
 * exports media files by copying them unchanged.
 */
@Keep
class MediaTransformer(
    internal val context: Context,
) {
    private val tag = "MediaTransformer"
    

    
    /**
     * Force garbage collection and log memory status for debugging.
     */
    private fun forceGCAndLogMemory(scenario: String) {
        // Blocks the calling thread for at least 100 ms; on the listener path this is the main
        // thread, so it is only suited to diagnostics.
        System.gc()
        Thread.sleep(100) // Allow GC to complete
        logMemoryUsage(scenario)
    }
    
    /**
     * Log current memory usage statistics.
     */
    private fun logMemoryUsage(scenario: String) {
        val runtime = Runtime.getRuntime()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        val usedMemory = totalMemory - freeMemory
        val maxMemory = runtime.maxMemory()
        
        val usedMB = usedMemory / (1024 * 1024)
        val maxMB = maxMemory / (1024 * 1024)
        // Percent of the maximum heap, not of the currently allocated heap; for example 300 MB
        // used of 512 MB max gives 58.
        val usagePercent = (usedMemory.toFloat() / maxMemory * 100).toInt()
        
        // Use Logger for consistent log output
        Logger.log("MediaTransformer Memory [$scenario]: ${usedMB}MB / ${maxMB}MB (${usagePercent}%)")
        
        // Above 80 percent of the max heap only a warning is logged; nothing is freed.
        if (usagePercent > 80) {
            android.util.Log.w(tag, "High memory usage detected: $usagePercent% - potential memory leak")
        }
    }
    
    /**
     * Internal method for the actual transformation logic.
     */
    private suspend fun transformMediaInternal(
        mediaItem: MediaItem,
        effects: AudioEffectsBuilder,
        outputPath: String,
        videoMimeType: String,
        audioMimeType: String,
    ): Boolean = withContext(Dispatchers.Main) {
        Logger.log("[4. TRANSFORMATION] Applying video effects")
        
        // Runs on the main thread because the Transformer is built, started and reports to its
        // listener on the thread it was created on here.
        suspendCancellableCoroutine { continuation ->
            // Log memory before transformation
            logMemoryUsage("Pre-transformation")
            
            // Create EditedMediaItem with effects
            val editedMediaItem = EditedMediaItem.Builder(mediaItem)
                .setEffects(effects.build())
                .setFrameRate(30) // Standard frame rate for video
                .build()
            
            // Create sequence
            val sequence = EditedMediaItemSequence.Builder(editedMediaItem).build()
            
            // Create composition
            val composition = Composition.Builder(sequence).build()
            
            // Setup listener
            val listener = object : Transformer.Listener {
                override fun onCompleted(
                    composition: Composition,
                    exportResult: ExportResult,
                ) {
                    Log.d(tag, "Transformation completed: $exportResult")
                    // Force GC and log memory status after transformation
                    forceGCAndLogMemory("Post-transformation-success")
                    // The listener can fire after the coroutine was cancelled; resuming a
                    // cancelled continuation is skipped so the cancel path stays the only outcome.
                    if (continuation.isActive) {
                        continuation.resume(true)
                    }
                }
                
                override fun onError(
                    composition: Composition,
                    exportResult: ExportResult,
                    exportException: ExportException,
                ) {
                    Log.e(tag, "Transformation error", exportException)
                    // Force GC and log memory status after error
                    forceGCAndLogMemory("Post-transformation-error")
                    // Export errors surface as an ExportException thrown from the suspend call,
                    // not as a false result.
                    if (continuation.isActive) {
                        continuation.resumeWithException(exportException)
                    }
                }
            }
            
            // Build transformer with listener and mime types
            val transformer = Transformer.Builder(context)
                .setVideoMimeType(videoMimeType)
                .setAudioMimeType(audioMimeType)
                .addListener(listener)
                .build()
            
            Logger.log("MediaTransformer: Transformer configured with cache support via CachedVideoDownloader")
            
            // Ensure output directory exists
            val outputFile = File(outputPath)
            outputFile.parentFile?.mkdirs()
            
            // Start transformation
            transformer.start(composition, outputFile.path)
            
            // Handle cancellation
            continuation.invokeOnCancellation {
                Log.d(tag, "Transformation cancelled - cleaning up resources")
                // Stops the running export when the caller's coroutine is cancelled, so it does
                // not keep writing to the output path.
                transformer.cancel()
                // Force GC and log memory status after cancellation
                forceGCAndLogMemory("Post-transformation-cancelled")
            }
        }
    }
    
    /**
     * Exports a video file without using Media3 Transformer.
     * The input file is copied to the output path unchanged; the rotation is only
     * validated and logged.
     *
     * @param inputPath Path to the input video file
     * @param outputPath Path where the exported video should be saved
     * @param rotation Rotation in degrees, validated and logged only
     * @param videoMimeType Target video MIME type (default: H264)
     * @param audioMimeType Target audio MIME type (default: AAC)
     * @return True if the copy was successful, false otherwise
     */
    suspend fun encodeMedia(
        inputPath: String,
        outputPath: String,
        rotation: Int = 0,
        videoMimeType: String = MimeTypes.VIDEO_H264,
        audioMimeType: String = MimeTypes.AUDIO_AAC,
    ): Boolean = withContext(Dispatchers.IO) {
        Logger.log("[5. EXPORT ENCODING] Starting encode - Input: $inputPath, Output: $outputPath, Rotation: ${rotation}°")
        // The rotation is only validated for logging and never applied to the output.
        Logger.log("[5. EXPORT ENCODING] Validated rotation: ${RotationManager.validateRotation(rotation.toFloat())}°")
        
        // PASS-THROUGH MODE: No rotation, just copy the file as-is (no Media3 transformation)
        Logger.log("[5. EXPORT ENCODING] PASS-THROUGH MODE - No rotation needed, doing simple copy")
        
        try {
            val actualInputPath = if (inputPath.startsWith("file://")) {
                inputPath.removePrefix("file://")
            } else {
                inputPath
            }
            
            val inputF = File(actualInputPath)
            val outputF = File(outputPath)
            
            // A missing input is reported as false rather than thrown, matching the copy-failure
            // result.
            if (!inputF.exists()) {
                Log.e(tag, "MediaTransformer.encodeMedia: Input file does not exist: ${inputF.absolutePath}")
                return@withContext false
            }
            
            // Create output directory if needed
            outputF.parentFile?.mkdirs()
            
            // Simple copy - no rotation, no Media3 transformation
            inputF.copyTo(outputF, overwrite = true)
            
            Logger.log("[5. EXPORT ENCODING] PASS-THROUGH completed - Output size: ${outputF.length()} bytes")
            true
        } catch (e: Exception) {
            Log.e(tag, "MediaTransformer.encodeMedia: PASS-THROUGH failed", e)
            false
        }
    }
    
    /**
     * Transforms a media file by applying effects and encoding to output path.
     * Remote inputs are downloaded to a temporary file first, which is removed afterwards.
     *
     * @param mediaItem The media item to transform
     * @param effects The effects to apply
     * @param outputPath Path where the transformed media should be saved
     * @param videoMimeType Target video MIME type (default: H264)
     * @param audioMimeType Target audio MIME type (default: AAC)
     * @param onProgress Optional callback for download progress updates
     * @return True when the transformation completed; errors are rethrown
     */
    suspend fun transformMedia(
        mediaItem: MediaItem,
        effects: AudioEffectsBuilder,
        outputPath: String,
        videoMimeType: String = MimeTypes.VIDEO_H264,
        audioMimeType: String = MimeTypes.AUDIO_AAC,
        onProgress: ((Float) -> Unit)? = null,
    ): Boolean {
        Logger.log("[4. TRANSFORMATION] Starting video transformation - Output: $outputPath")
        
        // Check if input is a remote URL that needs downloading
        val sourceUrl = mediaItem.localConfiguration?.uri?.toString()
        
        var tempFilePath: String? = null
        return try {
            val localMediaItem: MediaItem
            // Any scheme starting with "http", which covers https, is treated as remote and
            // downloaded before transformation.
            if (sourceUrl != null && sourceUrl.startsWith("http")) {
                // Download the file first
                Logger.log("MediaTransformer: Detected remote URL, downloading first: $sourceUrl")
                val videoUri = withContext(Dispatchers.IO) {
                    val videoDownloader = VideoDownloaderRegistry.getVideoDownloader()
                    // Set on the outer variable inside the block so cleanup in the catch can still
                    // find the file if a later step fails.
                    tempFilePath = videoDownloader.downloadToTempFile(sourceUrl, onProgress)
                    Logger.log("MediaTransformer: Download complete, temp file: $tempFilePath")
                    tempFilePath
                }
                
                // Create a new MediaItem with the local file path
                localMediaItem = if (videoUri != sourceUrl) {
                    // Throws if the downloader returned null; that exception reaches the catch
                    // below and is rethrown.
                    MediaItem.fromUri(videoUri!!)
                } else {
                    mediaItem // Same URI as the source
                }
            } else {
                localMediaItem = mediaItem
            }
            
            // Now transform using the local file
            val result = transformMediaInternal(
                mediaItem = localMediaItem,
                effects = effects,
                outputPath = outputPath,
                videoMimeType = videoMimeType,
                audioMimeType = audioMimeType,
            )
            
            // Clean up temp file if it was downloaded
            if (tempFilePath != null) {
                withContext(Dispatchers.IO) {
                    TempFileManager.cleanupTempFile(tempFilePath, context)
                }
            }
            
            result
        } catch (e: Exception) {
            Log.e(tag, "Error in transformMedia", e)
            // Clean up temp file on error
            if (tempFilePath != null) {
                withContext(Dispatchers.IO) {
                    TempFileManager.cleanupTempFile(tempFilePath, context)
                }
            }
            // Rethrown after cleanup so callers see the original failure, including cancellation.
            throw e
        }
    }
}
