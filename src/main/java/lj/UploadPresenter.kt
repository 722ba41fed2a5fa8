/*
 * Drives an UploadCallbacks screen through a single nullable view reference that attachView sets
 * and detachView clears; every callback goes through view?, so anything that arrives while
 * detached is dropped. setFileAsResult only forwards the file. uploadFile builds a two-part
 * request, subscribes to UserRepository.uploadDocument and keeps the subscription in disposables.
 * A successful reply reports progress 100 and then confirm. A failed reply and a stream error both
 * report retry and then cancel.
 */
package lj

import app.rx.ReplyObserver
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import net.fenratix.android.api.UserRepository
import net.fenratix.android.feed.models.UploadDocumentReply
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Hands a captured supporting document back to the caller or uploads it for account
 * verification. Results reach the view only while it is attached.
 */
class UploadPresenter {
    private var view: UploadCallbacks? = null
    /**
     * Holds the subscription of each upload started by uploadFile.
     */
    private val disposables = CompositeDisposable()

    fun attachView(view: UploadCallbacks) {
        this.view = view
    }

    /**
     * The upload keeps running while detached; its result is then dropped.
     */
    fun detachView() {
        view = null
    }

    fun setFileAsResult(file: File) {
        view?.onDocumentPicked(file)
    }

    /**
     * Sent as two parts, like the verification screens do: a plain-text "id" type part and the
     * file as JPEG.
     */
    fun uploadFile(file: File) {
        // Fires before the request bodies are built; with no view attached it goes nowhere, but
        // the upload still starts.
        view?.onUploadStarted()
        val type: RequestBody = "id".toRequestBody("text/plain".toMediaTypeOrNull())
        val document: RequestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        disposables.add(UserRepository.uploadDocument(type, document)
            .subscribeWith(object : ReplyObserver<UploadDocumentReply>() {
                override fun onNext(reply: UploadDocumentReply) {
                    // Progress is reported only as 100 on success; no intermediate percentages are
                    // sent.
                    if (reply.isSuccess) {
                        view?.onProgress(100)
                        view?.onConfirm()
                    } else {
                        // A failed reply takes the same path as a stream error: onRetry first,
                        // then onCancel, both on the same view.
                        view?.onRetry()
                        view?.onCancel()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.onRetry()
                    view?.onCancel()
                }

                // Completion carries no data; the outcome was already reported in onNext or
                // onError.
                override fun onComplete() {
                }
            }))
    }
}
