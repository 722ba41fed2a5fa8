/*
 * Forwards the email address to VerificationRepository.validateEmail and returns its
 * ValidateEmailReply unchanged.
 */
package net.fenratix.android.launch.verification

import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.feed.models.ValidateEmailReply

internal suspend fun validateEmailRequest(email: String): ValidateEmailReply {
    return VerificationRepository.validateEmail(email)
}
