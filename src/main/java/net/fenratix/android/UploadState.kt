/*
 * A process-wide volatile flag, so a setUploading call on one thread is visible to isUploading on
 * any other thread.
 */
package net.fenratix.android

/**
 * Whether a post is being uploaded in the background.
 */
object UploadState {
    @Volatile
    private var uploading = false

    @JvmStatic
    fun isUploading(): Boolean = uploading

    @JvmStatic
    fun setUploading(value: Boolean) {
        uploading = value
    }
}
