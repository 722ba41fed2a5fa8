package net.fenratix.android.launch.verification

import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.feed.models.VerificationIdResponse

/**
 * Sends this upload's part with the note to request a verification id.
 */
internal suspend fun VerificationUpload.uploadDocument(note: String): VerificationIdResponse {
    return VerificationRepository.getVerificationId(part, note)
}
