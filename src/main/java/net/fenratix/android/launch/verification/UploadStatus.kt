/*
 * Declares the four states a supporting document upload can report, with no data attached.
 */
package net.fenratix.android.launch.verification

/**
 * Progress of one supporting document upload.
 */
enum class UploadStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETE,
    ERROR
}
