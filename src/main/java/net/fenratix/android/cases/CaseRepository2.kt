/*
 * Sends cases to the server and uploads their files, and fetches tips and paged case lists.
 * createCase stores a copy of the case, then onCaseCreated decides what happens next. If the case
 * has files, each file is uploaded, at most two at a time, and combineUploadResults merges the
 * outcomes and shows a summary toast. If it has none, the case may be stored again to publish its
 * text. HTTP errors are turned into exceptions carrying the server's first error title. Disposing
 * the chain clears Glide's caches.
 */
package net.fenratix.android.cases

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.FeedApiService
import net.fenratix.android.api.responses.CaseEntriesResponse
import net.fenratix.android.api.responses.Reply
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.Tip
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileResult
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.ProguardKeep
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException

@ProguardKeep
class CaseRepository2 @Inject constructor(private val msApiService: FeedApiService) {

    /**
     * Toasts must be shown on the main thread, while upload results arrive on background
     * schedulers, so each message is posted through a main-looper Handler.
     */
    private object ToastPresenter {
        fun showMessage(message: String) {
            postToast(message)
        }

        private fun postToast(message: String) {
            Handler(Looper.getMainLooper()).post { makeToast(message) }
        }

        private fun makeToast(message: String) {
            Toast.makeText(App.appContext, message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private fun unwrapCaseFile(it: ResponseReply<*>): CaseFile {
            return it.response as CaseFile
        }

        /**
         * An HTTP failure is replaced by an Exception whose message is the title of the first
         * error in the JSON error body. Any other Throwable is passed on unchanged.
         */
        private fun mapHttpError(e: Throwable): ObservableSource<ResponseReply<Case>> {
            return if (e is HttpException) {
                Observable.error(Exception(
                    BaseRepository.ApiHelper.gson3
                        .fromJson(e.response()?.errorBody()?.string() ?: "", Reply::class.java)
                        .errors?.get(0)?.title
                ))
            } else {
                Observable.error(e)
            }
        }

        /**
         * Glide's memory cache is cleared on the main thread and its disk cache on a new
         * background thread, matching the threads Glide requires for each call.
         */
        private fun clearCaches() {
            AndroidSchedulers.mainThread().scheduleDirect { clearMemoryCache() }
            Thread {
                clearDiskCache()
            }.start()
        }

        /**
         * Only files that are dirty and not deleted are sent. All others pass through as results
         * built without an error. An upload failure does not fail the stream. It becomes a result
         * carrying the error, so one bad file cannot stop the other uploads.
         */
        private fun uploadFile(
            repository: CaseRepository2,
            publish: Boolean,
            caseFile: CaseFile
        ): Observable<CaseFileResult> {
            if (caseFile.isDirty && !caseFile.isDeleted) {
                val uploadRequest = repository.createUploadRequest(caseFile, publish)
                val uploadObservable = uploadRequest?.let {
                    it.subscribeOn(Schedulers.io())
                        .map { uploadedCaseFile ->
                            val mutableFile = uploadedCaseFile.asMutable()
                            Logger.log("[7. UPLOAD] Post-upload: Resetting rotation from ${mutableFile.rotation} to 0")
                            // After upload, the rotation is reset to 0 and needsUpload is cleared
                            // on the returned file, so it is not rotated or uploaded a second
                            // time.
                            mutableFile.rotation = 0
                            mutableFile.needsUpload = false
                            CaseFileResult(mutableFile)
                        }
                        .onErrorReturn { error ->
                            Logger.log("[7. UPLOAD] Error uploading file ${caseFile.id}: ${error.message}")
                            CaseFileResult(caseFile, error)
                        }
                }

                // A null here means createUploadRequest could not prepare the file or the service
                // returned no observable. That case is reported as a failed result.
                if (uploadObservable == null) {
                    Logger.log("[7. UPLOAD] Skipping null upload observable for file: ${caseFile.id}")
                    return Observable.just(CaseFileResult(
                        caseFile,
                        Exception("Failed to prepare file for upload")
                    ))
                }
                return uploadObservable
            } else {
                return Observable.just(CaseFileResult(caseFile))
            }
        }

        private fun onCaseCreated(
            caseCopy: Case,
            publish: Boolean,
            hasText: Boolean,
            text: String?,
            repository: CaseRepository2,
            it: ResponseReply<Case>
        ): ObservableSource<ResponseReply<Case>>? {
            val createdCase = it.response
            // Every file gets the server-assigned case id before upload, because
            // createUploadRequest sends each file to its case id.
            caseCopy.id = createdCase.id
            val activeFiles = caseCopy.getActiveFiles()
            if (activeFiles == null || !activeFiles.isEmpty()) {
                val filesList = caseCopy.files ?: emptyList()
                for (file in filesList) {
                    file.asMutable().caseId = createdCase.id
                }

                val filesAsList = caseCopy.files as ArrayList<CaseFile>
                // Positions are fixed before uploading, because flatMap with concurrency 2 can
                // emit results in a different order than the files were given.
                filesAsList.forEachIndexed { index, file -> file.position = index }

                // When this branch runs, the second storeCase call for publishing text below is
                // not made. The reply is returned after combineUploadResults instead.
                val uploadResults = Observable.fromIterable(filesAsList)
                    .flatMap ({ uploadFile(repository, publish, it) }, 2)
                return uploadResults
                    .toList()
                    .map { results -> combineUploadResults(it, results) }
                    .toObservable()
            }

            // The case is stored again only when the server reports it published, consent is
            // needed, publishing was requested and hasText is true.
            return if (createdCase.status == FeedTarget.PublishingStatus.PUBLISHED && createdCase.consentStatus != ConsentStatus.NOT_NEEDED && publish && hasText) {
                createdCase.updatePublishingStatus(text != null && !text.isEmpty())
                createdCase.about = text
                repository.msApiService.storeCase(createdCase)
            } else
                Observable.just(it)
        }

        /**
         * This counts results with isSuccess and replaces the case's files with only the
         * successful ones. For example, 3 results with 1 failure give "2 of 3 items uploaded
         * successfully. Retry the failed item?" If every result fails, the connection message is
         * shown instead. An empty result list shows no toast.
         */
        private fun combineUploadResults(
            it: ResponseReply<Case>,
            results: List<CaseFileResult>
        ): ResponseReply<Case> {
            val totalCount = results.size
            var uploadedCount =0
            val uploadedCases: MutableList<CaseFile> = mutableListOf()
            results.forEach { result ->
                if (result.isSuccess) {
                    uploadedCount++
                    uploadedCases.add(result.file)
                }
            }
            val failedCount = totalCount - uploadedCount
            when {
                failedCount > 0 -> {
                    val message = when {
                        uploadedCount == 0 -> "Upload failed. Check your connection and try again"
                        failedCount == 1 -> "$uploadedCount of $totalCount items uploaded successfully. Retry the failed item?"
                        else -> "$uploadedCount of $totalCount items uploaded successfully. Retry the failed items?"
                    }
                    ToastPresenter.showMessage(message)
                }
                totalCount > 0 -> {
                    val message = if (totalCount > 1) {
                        "All $totalCount items uploaded successfully!"
                    } else {
                        "Upload complete!"
                    }
                    ToastPresenter.showMessage(message)
                }
            }
            val caseData = it.response
            caseData.files = uploadedCases
            return it
        }

        private fun clearMemoryCache() {
            Glide.get(App.appContext).clearMemory()
        }

        private fun clearDiskCache() {
            Glide.get(App.appContext).clearDiskCache()
        }
    }

    /**
     * This sends the file as a multipart "file" part plus a JSON part holding the serialized
     * CaseFile. A local file goes to uploadCaseFile, while a file already on the server gets a new
     * version under its id. It returns null when prepareUpload yields nothing.
     */
    private fun createUploadRequest(file: CaseFile, publish: Boolean): Observable<CaseFile>? {
        val mutableFile = file.asMutable()
        val preparedFile = mutableFile.prepareUpload(App.appContext)
        // Every file that is not an image is sent as video/mp4.
        val mimeType = if (mutableFile.isNonImage) "video/mp4" else "image/jpeg"

        return preparedFile?.let {
            val body = RequestBody.create(mimeType.toMediaTypeOrNull(), it)
            val part = MultipartBody.Part.createFormData(
                "file", it.name,
                body
            )
            val payload = RequestBody.create(
                "application/json".toMediaTypeOrNull(),
                BaseRepository.ApiHelper.gson3.toJson(file)
            )

            if (file.isLocal) {
                BaseRepository.ApiHelper.userStatusService.uploadCaseFile(file.caseId, part, payload, publish)
                    ?.map { unwrapCaseFile(it) }
            } else {
                BaseRepository.ApiHelper.userStatusService.uploadCaseFileVersion(file.caseId, file.id, part, payload, publish)
                    ?.map { unwrapCaseFile(it) }
            }
        }
    }

    suspend fun getPoll(pollId: String?): ResponseReply<Poll> {
        return BaseRepository.ApiHelper.userStatusService.blockUserSuspend(pollId)
    }

    fun fetchTips(): Observable<ResponseReply<List<Tip>>>? {
        // Network work runs on the AsyncTask thread pool and results are delivered on the main
        // thread. The two case-list fetches below do the same with a page size of 30.
        return msApiService.getTips()?.subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))?.observeOn(
            AndroidSchedulers.mainThread()
        )
    }

    fun fetchCaseEntries(page: Int): Observable<ResponseReply<CaseEntriesResponse>>? {
        return msApiService.getDraftCases(page, 30)
            ?.subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    fun fetchMyCaseEntries(page: Int): Observable<ResponseReply<CaseEntriesResponse>>? {
        return msApiService.getPublishedCases(page, 30)
            ?.subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    fun createCase(
        updatedCase: Case,
        alertText: String? = "",
        publish: Boolean = false,
        shouldClear: Boolean= false,
    ): Observable<ResponseReply<Case>>? {
        // All changes are made to Case(updatedCase) rather than updatedCase itself, including the
        // about text, the id and the removed poll answers.
        val caseCopy = Case(updatedCase)
        caseCopy.about = alertText
        // Clearing the id of a local case means it is sent without an id.
        if (CaseRepository.isLocal(caseCopy)) {
            caseCopy.id = null
        }
        caseCopy.removeBlankPollAnswers()
        // shouldClear is passed as onCaseCreated's hasText argument. No observeOn is applied, so
        // subscribers receive results on background threads.
        return BaseRepository.ApiHelper.userStatusService.storeCase(caseCopy)?.flatMap { r ->
                onCaseCreated(caseCopy, publish, shouldClear, alertText, this, r)
            }?.onErrorResumeNext(Function { e: Throwable -> mapHttpError(e) })
            ?.doOnDispose {
            clearCaches()
        }?.subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
    }
}
