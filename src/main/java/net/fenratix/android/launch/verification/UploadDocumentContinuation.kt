/*
 * Uploads verification documents one after another and keeps the view model's supporting-document
 * state in step. Each entry is marked in progress in _supportingDocs, its part is submitted with
 * the shared label as the note, and the reply goes to a success or error handler. Success removes
 * the uploaded key and any document titles the server returns, and completes setup once
 * _supportingDocs is empty. Failures leave the key in place and mark the upload as errored.
 */
package net.fenratix.android.launch.verification

import kotlinx.coroutines.flow.update
import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.api.responses.NetworkResult.ResultStatus
import net.fenratix.android.api.responses.apiCall
import net.fenratix.android.api.responses.onFailure
import net.fenratix.android.api.responses.onSuccess
import net.fenratix.android.feed.models.VerificationIdResponse
import net.fenratix.android.utils.Logger

internal suspend fun VerificationUpload.uploadDocument(note: String): VerificationIdResponse {
    return VerificationRepository.submitVerificationId(part, note)
}

/**
 * Uploads the documents
 *
 */
internal suspend fun uploadDocuments(
    uploads: Map<String, VerificationUpload>,
    viewModel: VerificationViewModel,
    uploadLabel: String
): Unit = uploads.forEach { entry ->
    run {
        // Set upload status to in progress
        viewModel._supportingDocs.update { current ->
            current
                .toMutableMap()
                .apply {
                    val upload = current[entry.key]
                    // The status is set on the upload object held in the current map, which the
                    // copy shares; a key missing from the map is skipped.
                    upload?.status = UploadStatus.IN_PROGRESS
                }
        }

        // Suspends until this upload finishes, so entries are sent one at a time in the map's
        // iteration order.
        val result = apiCall { entry.value.uploadDocument(uploadLabel) }
        result.onSuccess {
            handleUploadResponse(viewModel, entry.value, entry.key, it)
        }.onFailure {
            handleUploadError(
                viewModel,
                entry.value,

                it
            )
        }
    }
}
private fun handleUploadResponse(
    viewModel: VerificationViewModel,
    upload: VerificationUpload,
    key: String,

    response: VerificationIdResponse,
    ) {
    if(response.success){
        val networkResult = NetworkResult(
            ResultStatus.SUCCESS,
            "upload successful",
            response.response
        )
        viewModel.getUserLiveDataValue().postValue(networkResult)
        Logger.d( "uploadDocument: success")
        upload.status = UploadStatus.COMPLETE

        //remove all keys for the id that was uploaded
        viewModel.removeSupportingDocument(key)
        // Null or empty document lists, null entries and null titles are skipped. For example,
        // keys "a" and "b" with a reply listing title "b" remove both, emptying the map.
        response.response.documents?.takeIf { it.isNotEmpty() }?.forEach {
            it?.title?.let {title->
                viewModel.removeSupportingDocument(title)
            }
        }

        // Task is complete when the supporting documents map is empty
        if (viewModel._supportingDocs.value.isEmpty()) viewModel.completeSetup()

    }else{
        Logger.d( "uploadDocument: failed")
        viewModel.showToast( "Failed to upload documents")
        upload.status = UploadStatus.ERROR

    }
}
private fun handleUploadError(
    viewModel: VerificationViewModel,
    upload: VerificationUpload,

    error: Throwable
) {
    Logger.e( "uploadDocument: failed", error)
    viewModel.showToast( "Failed to upload documents")
    upload.status = UploadStatus.ERROR

}
