package net.fenratix.android.media

import android.os.Handler
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.views.CaseFileView
import app.video.effect.VideoRenderer

/**
 * Encodes the given videos one after another, in list order, each through the CaseFileView that
 * shows it. The encoded output becomes the file's upload file. Listener calls are posted to the
 * main thread.
 */
class VideoEncoder(
    filesToEncode: List<MutableCaseFile>,
    private val listener: EncodingListener?,
    private val scrollListener: ScrollListener?
) : VideoRenderer.EncodeListener {

    interface EncodingListener {
        fun onFileChanged(caseFile: CaseFile, index: Int)
        fun onEncodingProgress(progress: Float)
        fun onEncodingFinished(hasError: Boolean)
        fun onEncodingError(error: String)
    }

    /**
     * Brings the page of a file on screen and returns its view, which does the encoding, or null
     * when there is none.
     */
    interface ScrollListener {
        fun findCaseFileView(caseFile: MutableCaseFile): CaseFileView?
    }

    // A copy, so finished files are removed without changing the caller's list.
    private val files: MutableList<MutableCaseFile> = ArrayList(filesToEncode)
    private val handler = Handler(Looper.getMainLooper())
    private var encodedCount = 0
    private var currentFile: MutableCaseFile? = null
    private var hasError = false

    fun start() {
        if (files.isNotEmpty()) {
            encode(files.first())
        } else {
            finish()
        }
    }

    private fun encode(caseFile: MutableCaseFile) {
        Logger.info("[5. EXPORT ENCODING] Starting encoding for video " + (encodedCount + 1) + " - File: " + caseFile.file?.absolutePath)
        val index = encodedCount
        listener?.let { handler.post { it.onFileChanged(caseFile, index) } }
        encodedCount++
        currentFile = caseFile
        val view = scrollListener?.findCaseFileView(caseFile)
        if (view == null) {
            // Without a view the file cannot be encoded; it is skipped as failed.
            onEncodeError(IllegalStateException("No view for the file to encode"))
            return
        }
        view.exportVideo(this)
    }

    private fun next(file: MutableCaseFile?) {
        files.remove(file)
        if (files.isNotEmpty()) {
            encode(files.first())
        } else {
            finish()
        }
    }

    private fun finish() {
        Logger.info("[5. EXPORT ENCODING] All encoding completed. Error occurred: $hasError")
        listener?.let { handler.post { it.onEncodingFinished(hasError) } }
    }

    override fun onSourceSelected(algorithm: VideoRenderer.SourceType) {
    }

    override fun onEncodeProgress(progress: Float) {
        listener?.let { handler.post { it.onEncodingProgress(progress) } }
    }

    override fun onEncodeComplete(file: File) {
        val encoded = currentFile
        encoded?.setUploadFile(file)
        handler.post { next(encoded) }
    }

    override fun onEncodeError(e: Exception) {
        hasError = true
        FirebaseCrashlytics.getInstance().recordException(e)
        listener?.let {
            handler.post { it.onEncodingError(App.getAppContext().getString(R.string.media_edit_unable_to_encode)) }
        }
        val failed = currentFile
        handler.post { next(failed) }
    }
}
