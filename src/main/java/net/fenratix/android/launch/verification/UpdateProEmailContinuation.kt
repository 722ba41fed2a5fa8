/*
 * Asks VerificationRepository to resend the professional email for a new address, then reports the
 * outcome in a message dialog. On success, the cached user's professionalEmail is overwritten and
 * saved before the success dialog appears. On failure, only a log line and an error dialog follow,
 * so the cache keeps the old address.
 */
package net.fenratix.android.launch.verification

import android.content.Context
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.api.responses.apiCall
import net.fenratix.android.api.responses.onFailure
import net.fenratix.android.api.responses.onSuccess
import net.fenratix.android.feed.models.ValidateEmailReply
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.MessageDialogs

internal suspend fun VerificationViewModel.updateProEmail(
    context: Context,
    email: String,
) {
    // apiCall turns the repository call into a result, routing the returned ValidateEmailReply to
    // onSuccess and a Throwable to onFailure.
    apiCall { VerificationRepository.resendProEmail(context, email) }
        .onSuccess { reply -> onProEmailUpdated(context, email, reply) }
        .onFailure { e: Throwable -> onProEmailUpdateFailed(context, e) }
}

private fun VerificationViewModel.onProEmailUpdated(
    context: Context,
    email: String,
    reply: ValidateEmailReply,
) {
    // Keep the cached user in step with the updated address
    val user = UserRepository.getCachedUser(context)
    user.professionalEmail = email
    UserRepository.saveCachedUser(user)
    Logger.log("Pro email successfully updated")
    MessageDialogs.showMessage(context, "Success", "Email successfully updated",
            action = { onSuccessDialogDismissed() })
}

private fun VerificationViewModel.onSuccessDialogDismissed() {
}

private fun VerificationViewModel.onProEmailUpdateFailed(
    context: Context,
    e: Throwable,
) {
    Logger.log("Pro email update failed")
    MessageDialogs.showMessage(context, "Error", "Email update failed",
            action = { onErrorDialogDismissed() })
}

private fun VerificationViewModel.onErrorDialogDismissed() {
}
