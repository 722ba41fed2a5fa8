package net.fenratix.android.alvomex.util

import android.content.Context
import android.util.Log
import net.fenratix.android.utils.AppLog
import security.PathGuard
import java.io.File
import java.util.UUID

/**
 * Centralized utility for managing temporary file operations.
 */
object TempFileManager {
    private const val TAG = "TempFileManager"
    /**
     * The prefix and suffix also act as the filter for cleanupOldTempFiles, so changing them
     * leaves older files untouched.
     */
    private const val TEMP_VIDEO_PREFIX = "alvomex_temp_"
    private const val TEMP_VIDEO_SUFFIX = ".mp4"

    /**
     * Create a temporary video file path in the app's cache directory.
     * 
     * @param context Application context for cache directory access
     * @return Absolute path to the temporary file location
     */
    fun createTempVideoPath(context: Context): String {
        // A random UUID keeps concurrent temp paths from colliding.
        val tempFile = File(context.cacheDir, "$TEMP_VIDEO_PREFIX${UUID.randomUUID()}$TEMP_VIDEO_SUFFIX")
        AppLog.log("TempFileManager: Created temp file path: ${tempFile.absolutePath}")
        return tempFile.absolutePath
    }

    /**
     * Safely cleanup a temporary file with security validation.
     * 
     * @param path Path to the temporary file to delete
     * @param context Application context for security validation
     * @return true if deletion was successful or file didn't exist, false on error
     */
    fun cleanupTempFile(path: String?, context: Context): Boolean {
        if (path.isNullOrEmpty()) {
            return true // No file to clean up
        }
        
        return try {
            val file = File(path)
            // A missing file returns true before the storage check runs.
            if (!file.exists()) {
                AppLog.log("TempFileManager: Temp file doesn't exist, skipping cleanup: $path")
                return true // File doesn't exist, nothing to delete
            }
            
            // Security check: ensure file is within app storage
            if (!PathGuard.isWithinAppStorage(context, path)) {
                Log.e(TAG, "Security error: Attempted to delete file outside app storage: $path")
                return false
            }
            
            val success = file.delete()
            if (success) {
                AppLog.log("TempFileManager: Successfully deleted temp file: ${file.name}")
            } else {
                Log.w(TAG, "Failed to delete temp file: $path")
            }
            success
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up temp file", e)
            false
        }
    }

    /**
     * Clean up old temporary files that may have been left behind.
     * Removes files older than 24 hours by default.
     * 
     * @param context Application context
     * @param maxAgeMillis Maximum age in milliseconds before files are considered old
     * @return Number of files cleaned up, or 0 on error
     */
    fun cleanupOldTempFiles(context: Context, maxAgeMillis: Long = 86_400_000L): Int {
        // Counted outside the try, but an exception still returns 0 even after some files were
        // deleted.
        var deletedCount = 0
        
        return try {
            val cacheDir = context.cacheDir
            val currentTime = System.currentTimeMillis()
            // listFiles returns null if the cache directory cannot be read, which deletes nothing
            // and returns 0.
            cacheDir.listFiles()?.forEach { file ->
                if (file.name.startsWith(TEMP_VIDEO_PREFIX) && 
                    file.name.endsWith(TEMP_VIDEO_SUFFIX)) {
                    
                    // With the default 86,400,000 ms (24 hours), a file modified 25 hours ago is
                    // deleted and one from 23 hours ago is kept.
                    val fileAge = currentTime - file.lastModified()
                    if (fileAge > maxAgeMillis) {
                        // Failed deletes are skipped silently and are not counted.
                        if (file.delete()) {
                            deletedCount++
                            AppLog.log("TempFileManager: Cleaned up old temp file: ${file.name}")
                        }
                    }
                }
            }
            
            if (deletedCount > 0) {
                AppLog.log("TempFileManager: Cleaned up $deletedCount old temp files")
            }
            deletedCount
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up old temp files", e)
            0
        }
    }

    /**
     * Ensure the temp directory exists for the given path.
     * 
     * @param tempPath File path that needs its directory to exist
     * @param context Application context
     * @return true if directory exists or was created successfully
     */
    fun ensureTempDirectory(tempPath: String, context: Context): Boolean {
        return try {
            val file = File(tempPath)
            
            // Security check: ensure path is within app storage
            if (!PathGuard.isWithinAppStorage(context, tempPath)) {
                Log.e(TAG, "Security error: Temp path outside app storage: $tempPath")
                return false
            }
            
            val parent = file.parentFile
            
            // A path with no parent counts as success.
            if (parent != null && !parent.exists()) {
                val created = parent.mkdirs()
                AppLog.log("TempFileManager: Created temp directory: ${parent.absolutePath} - success: $created")
                created
            } else {
                true // Directory already exists
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error ensuring temp directory", e)
            false
        }
    }
}
