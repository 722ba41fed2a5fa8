/*
 * Encodes a queue of case files as videos, one after another. For each file it asks the
 * ViewProvider for a CaseFileView and has that view export with this object as the EncodeListener.
 * Completion or error then posts removeAndContinue, which drops the file and starts the next one
 * or reports completion. Every EncodingListener call is posted to the main looper's handler, and
 * hasError stays set once any file fails.
 */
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

class ExportEncoder(
  filesToEncode: List<MutableCaseFile>,
  listener: EncodingListener?,
  viewProvider: ViewProvider?
) : VideoRenderer.EncodeListener {
  private val files: MutableList<MutableCaseFile>
  private val listener: EncodingListener?
  private val viewProvider: ViewProvider?
  private val handler: Handler

  /**
   * Counts the files handed to startEncoding; the log line numbers each file as this count plus
   * one.
   */
  private var encodedCount: Int = 0
  private var currentFile: MutableCaseFile? = null
  private var hasError: Boolean = false

  init {
    // Works on its own copy, so removing finished files leaves the caller's list unchanged.
    this.files = ArrayList<MutableCaseFile>(filesToEncode)
    this.listener = listener
    this.viewProvider = viewProvider
    this.handler = Handler(Looper.getMainLooper())
  }

  interface EncodingListener {
    fun notifyFileStarted(file: CaseFile?, encodedCount: Int)
    fun notifyProgress(progress: Float)
    fun notifyCompleted(hadError: Boolean)
    fun notifyEncodeError(errorMessage: String?)
  }

  interface ViewProvider {
    fun getCaseFileView(file: MutableCaseFile): CaseFileView?
  }

  private fun startEncoding(caseFile: MutableCaseFile) {
    Logger.info(
      "[5. EXPORT ENCODING] Starting encoding for video " + (encodedCount + 1) +
      " - File: " + caseFile.file?.absolutePath + ", Rotation: " + caseFile.rotation
    )
    if (listener != null) {
      handler.post(Runnable { listener.notifyFileStarted(caseFile, encodedCount) })
    }
    encodedCount += 1
    this.currentFile = caseFile

    // If there is no provider, or it returns null, exportVideo is not called and no encode
    // callback arrives to move the queue on.
    val view: CaseFileView? = viewProvider?.getCaseFileView(caseFile)
    view?.exportVideo(this)
  }

  private fun removeAndContinue(file: MutableCaseFile?) {
    files.remove(file)
    if (files.size > 0) {
      startEncoding(files.first())
    } else {
      finishEncoding()
    }
  }

  private fun finishEncoding() {
    Logger.info("[5. EXPORT ENCODING] All encoding completed. Error occurred: $hasError")
    if (listener != null) {
      handler.post(Runnable { listener.notifyCompleted(hasError) })
    }
  }

  //==== EncodeListener ================================================
  public override fun onSourceSelected(algorithm: VideoRenderer.SourceType) {
    //# No job
  }

  public override fun onEncodeProgress(progress: Float) {
    if (listener != null) {
      handler.post(Runnable { listener.notifyProgress(progress) })
    }
  }

  public override fun onEncodeComplete(file: File) {
    Logger.info(
      "[5. EXPORT ENCODING] Video encoding completed - Output: " + file.absolutePath +
      ", Size: " + file.length() + " bytes"
    )
    currentFile!!.setUploadFile(file)
    // Posting makes the next file start from the main looper instead of inside this callback.
    handler.post(Runnable { removeAndContinue(currentFile) })
  }

  /**
   * The failed file leaves the queue with no upload file set, and the remaining files are still
   * encoded.
   */
  public override fun onEncodeError(e: Exception) {
    //# Report error
    FirebaseCrashlytics.getInstance().recordException(e)
    // Once set it stays set, so a single failure makes notifyCompleted report true even when later
    // files encode.
    this.hasError = true
    if (listener != null) {
      handler.post(Runnable {
        val errString: String = App.getAppContext().getString(R.string.media_edit_unable_to_encode)
        listener.notifyEncodeError(errString)
      })
    }
    //# Discard the file we were processing
    handler.post(Runnable { removeAndContinue(currentFile) })
  }

  //==== Entry point ===================================================
  public fun start() {
    // An empty queue finishes at once and reports notifyCompleted(false).
    if (files.size > 0) {
      startEncoding(files.first())
    } else {
      finishEncoding()
    }
  }
}
