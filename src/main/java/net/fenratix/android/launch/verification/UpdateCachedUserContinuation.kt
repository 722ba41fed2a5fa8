/*
 * Sends the view model's current user together with a file to VerificationRepository.updateUser
 * and returns the repository's reply. It uses the application context rather than one supplied by
 * the caller.
 */
package net.fenratix.android.launch.verification

import android.content.Context
import java.io.File
import net.fenratix.android.api.User
import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.utils.App

internal suspend fun VerificationViewModel.updateCachedUser(
    file: File,
): ResponseReply<User> {
    val context = App.getAppContext()
    val user = getCurrentUserObject()

    return VerificationRepository.updateUser(context, user, file, true)
}
