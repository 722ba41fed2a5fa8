package net.fenratix.android.launch.verification

data class VerificationUpload(
    val part: uk.y_2.c_2?,
    var status: UploadStatus
)
