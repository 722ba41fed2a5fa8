/*
 * Pairs an optional multipart file part with a mutable upload status.
 */
package net.fenratix.android.launch.verification

data class VerificationUpload(
    val part: okhttp3.MultipartBody.Part?,
    var status: UploadStatus
)
