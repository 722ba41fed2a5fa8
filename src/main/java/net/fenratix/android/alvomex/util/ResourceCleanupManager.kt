package net.fenratix.android.alvomex.util

import android.content.Context
import android.util.Log
import net.fenratix.android.utils.AppLog
import security.PathGuard
import java.io.File

/**
 * Centralized utility for managing resource cleanup operations.
 */
object ResourceCleanupManager {
    private const val TAG = "ResourceCleanupManager"

    /**
     * Delete a temporary downloaded video file.
     * 
     * @param path Path to the temporary file
     * @param context Application context for security validation
     * @return true if deletion was successful or file didn't exist
     */
    fun deleteDownloadedVideo(path: String?, context: Context): Boolean {
        // A null or empty path counts as success, so cleanup callers can pass optional paths
        // freely.
        if (path.isNullOrEmpty()) {
            AppLog.log("ResourceCleanupManager: No temp video path provided for cleanup")
            return true
        }

        // Delegates so all deletions share one existence check, storage check and error handling.
        return deleteFileSecurely(File(path), context, "downloaded video")
    }

    /**
     * Delete a previously exported file.
     * 
     * @param outputPath Path to the previous export
     * @param context Application context for security validation
     * @return true if deletion was successful or file didn't exist
     */
    fun deletePreviousExport(outputPath: String, context: Context): Boolean {
        // Unlike the other deletes, the path is not null-checked; an empty string becomes File("")
        // and is handled by the exists check.
        return deleteFileSecurely(File(outputPath), context, "previous export")
    }

    /**
     * Delete a temporary mask image file after use.
     * 
     * @param path Path to the mask file
     * @param context Application context for security validation
     * @return true if deletion was successful or file didn't exist
     */
    fun deleteMaskFile(path: String?, context: Context): Boolean {
        if (path.isNullOrEmpty()) {
            AppLog.log("ResourceCleanupManager: No mask path provided for cleanup")
            return true
        }

        return deleteFileSecurely(File(path), context, "mask image")
    }

    /**
     * Delete the original video file after processing.
     * 
     * @param path Path to the original video file
     * @param context Application context for security validation
     * @return true if deletion was successful or file didn't exist
     */
    fun deleteOriginalVideo(path: String?, context: Context): Boolean {
        if (path.isNullOrEmpty()) {
            AppLog.log("ResourceCleanupManager: No video path provided for cleanup")
            return true
        }

        return deleteFileSecurely(File(path), context, "original video")
    }

    /**
     * Centralized file deletion with security validation.
     * 
     * @param file File to delete
     * @param context Application context for security validation
     * @param fileType Description of file type for logging
     * @return true if deletion was successful or file didn't exist
     */
    private fun deleteFileSecurely(file: File, context: Context, fileType: String): Boolean {
        // Every failure, including exceptions, comes back as false instead of being thrown.
        return try {
            // A missing file is treated as already deleted and returns true before the storage
            // check.
            if (!file.exists()) {
                AppLog.log("ResourceCleanupManager: $fileType does not exist, skipping deletion")
                return true
            }

            // Security check: ensure file is within app storage
            if (!PathGuard.isWithinAppStorage(context, file.absolutePath)) {
                Log.e(TAG, "Security error: Attempted to delete file outside app storage: ${file.absolutePath}")
                return false
            }

            // File.delete only removes plain files or empty directories and reports failure as
            // false.
            val success = file.delete()
            if (success) {
                AppLog.log("ResourceCleanupManager: Successfully deleted $fileType: ${file.name}")
            } else {
                Log.w(TAG, "Failed to delete $fileType: ${file.absolutePath}")
            }

            success
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting $fileType", e)
            false
        }
    }

    /**
     * Perform cleanup after successful export operation.
     * 
     * @param videoPath Original video file to delete
     * @param maskPath Mask file to delete
     * @param context Application context
     */
    fun cleanupAfterExport(
        videoPath: String?,
        maskPath: String?,
        context: Context
    ) {
        AppLog.log("ResourceCleanupManager: Starting post-export cleanup")
        
        // Each delete runs regardless of the other's result; results are only logged, not
        // returned.
        val videoDeleted = deleteOriginalVideo(videoPath, context)
        val maskDeleted = deleteMaskFile(maskPath, context)
        
        AppLog.log("ResourceCleanupManager: Cleanup complete - video: $videoDeleted, mask: $maskDeleted")
    }

    /**
     * Extended cleanup including the downloaded video file.
     * 
     * @param videoPath Original video file to delete
     * @param maskPath Mask file to delete  
     * @param downloadedVideoPath Downloaded video file to delete
     * @param context Application context
     */
    fun cleanupAfterExportExtended(
        videoPath: String?,
        maskPath: String?,
        downloadedVideoPath: String?,
        context: Context
    ) {
        AppLog.log("ResourceCleanupManager: Starting extended post-export cleanup")
        
        val videoDeleted = deleteOriginalVideo(videoPath, context)
        val maskDeleted = deleteMaskFile(maskPath, context)
        // The downloaded file is removed last, after the original video and mask.
        val downloadDeleted = deleteDownloadedVideo(downloadedVideoPath, context)
        
        AppLog.log("ResourceCleanupManager: Extended cleanup complete - video: $videoDeleted, mask: $maskDeleted, download: $downloadDeleted")
    }
}
