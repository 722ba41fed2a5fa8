/*
 * Saves a user through VerificationRepository inside apiCall and, on success, stores the user
 * returned by the server as the local cached user. Failures are handed to ignoreUserError, so the
 * caller gets no result or error either way.
 */
package net.fenratix.android.launch.verification

import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.apiCall
import net.fenratix.android.api.responses.onFailure
import net.fenratix.android.api.responses.onSuccess

internal suspend fun VerificationViewModel.safePartialUserInfo(
    user: User,
) {
    apiCall { VerificationRepository.saveUser(user, false) }
        .onSuccess { reply -> cacheUserReply(reply) }
        .onFailure { e: Throwable -> ignoreUserError(e) }
}

private fun VerificationViewModel.cacheUserReply(reply: ResponseReply<User>) {
    val user = reply.response
    // A reply with no user body leaves the existing cache untouched.
    if (user != null) {
        UserRepository.saveCachedUser(user)
    }
}

private fun VerificationViewModel.ignoreUserError(e: Throwable) {
}
