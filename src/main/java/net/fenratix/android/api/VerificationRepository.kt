/*
 * Sign-up and verification account calls for coroutine callers. registerUser and the partial
 * saveUser block on RxJava service calls, so they run on Dispatchers.IO. The other functions call
 * suspend service methods directly. The user returned by registration or by updateUser is cached
 * through UserRepository, the same cache the rest of the app reads.
 */
package net.fenratix.android.api

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.feed.models.ValidateEmailReply
import net.fenratix.android.feed.models.VerificationIdResponse
import okhttp3.MultipartBody

/**
 * The account calls of the sign-up and verification screens, as suspend functions.
 */
object VerificationRepository {

    /**
     * Creates the account and signs it in. The result carries the signed-in user on SUCCESS, the
     * server's message on ERROR, and NO_INTERNET when the server could not be reached.
     */
    suspend fun registerUser(context: Context, email: String, password: String): NetworkResult? =
        withContext(Dispatchers.IO) {
            try {
                val reply = BaseRepository.getProfileService().registerUser(email, password)
                if (!reply.isSuccess) {
                    // A refused registration carries the server's reply instead of a user, and
                    // nothing is signed in.
                    NetworkResult(NetworkResult.ResultStatus.ERROR, reply.error ?: "Registration failed", reply)
                } else {
                    // Signs the new account in with the same email and password through the
                    // password grant, with no old refresh token.
                    val token = BaseRepository.getTokenService()
                        .loginWithPassword("password", email, password, null, BaseRepository.CLIENT_ID)
                        .blockingFirst()
                    // The token is stored before the user is fetched, in the same order as
                    // UserRepository's sign-in.
                    OAuthToken.updateToken(token)
                    val user = BaseRepository.getProfileService().getCurrentUser().blockingFirst().response
                        ?: throw IOException("The reply carries no user")
                    UserRepository.saveCachedUser(user)
                    NetworkResult(NetworkResult.ResultStatus.SUCCESS, "registered", user)
                }
            } catch (e: IOException) {
                // An IOException thrown in any of the steps above is reported as NO_INTERNET with
                // its message.
                NetworkResult(NetworkResult.ResultStatus.NO_INTERNET, e.message ?: "No connection", null)
            } catch (e: Exception) {
                // Other failures go through serverError, so an HTTP error carries its
                // error_description.
                NetworkResult(NetworkResult.ResultStatus.ERROR, UserRepository.serverError(e).message ?: "Registration failed", null)
            }
        }

    /**
     * Sends the verification mail to the professional email again.
     */
    suspend fun resendProEmail(context: Context, email: String): ValidateEmailReply =
        BaseRepository.getUserStatusService().resendProEmailSuspend(email)

    suspend fun validateEmail(email: String): ValidateEmailReply =
        BaseRepository.getUserStatusService().validateTrustedDomainSuspend(email)

    /**
     * Saves the user, the whole profile or, with [partial], only the fields it carries.
     */
    suspend fun saveUser(user: User, partial: Boolean): ResponseReply<User> =
        if (partial) {
            // The partial save is an RxJava call and is blocked on IO. The full save is a suspend
            // call made on the caller's dispatcher.
            withContext(Dispatchers.IO) { BaseRepository.getProfileService().saveUserPartial(user).blockingFirst() }
        } else {
            BaseRepository.getProfileService().updateUser(user)
        }

    /**
     * Saves the user, then, once the save succeeded, uploads the avatar when there is one, and
     * caches the saved user.
     */
    suspend fun updateUser(context: Context, user: User, avatar: File?, partial: Boolean): ResponseReply<User> {
        var reply = saveUser(user, partial)
        // The avatar is uploaded only after a successful save, and its reply then replaces the
        // save's reply.
        if (avatar != null && reply.isSuccess) {
            reply = BaseRepository.getProfileService().updateAvatar(UserRepository.avatarPart(avatar))
        }
        // The last reply's user, if it has one, is cached. A reply without a user leaves the cache
        // as it was.
        reply.response?.let { UserRepository.saveCachedUser(it) }
        return reply
    }

    /**
     * Uploads one proof-of-identity document with a note.
     */
    suspend fun submitVerificationId(part: MultipartBody.Part?, note: String): VerificationIdResponse =
        BaseRepository.getUserStatusService().submitVerificationIds(part, note)
}
