package lj

import java.io.File

/**
 * The screen driven by [UploadPresenter] while a supporting document is handed back or uploaded.
 */
interface UploadCallbacks {
    /**
     * The upload request has been sent.
     */
    fun onUploadStarted()

    /**
     * Upload progress in percent (0 to 100).
     */
    fun onProgress(p: Int)

    /**
     * The upload failed and the document may be sent again.
     */
    fun onRetry()

    /**
     * The caller asked for the file itself; it is handed back instead of being uploaded.
     */
    fun onDocumentPicked(file: File)

    /**
     * The document was uploaded.
     */
    fun onConfirm()

    /**
     * The document could not be uploaded and the screen gives up.
     */
    fun onCancel()
}
