/*
 * Wraps UserRepository and BaseRepository for the sign-up screens: the cached user is read and
 * written through UserRepository. Password login and email sign-up turn the server's answers and
 * failures into one NetworkResult. Both save the user they receive to the cache before returning
 * SUCCESS.
 */
package net.fenratix.android.api

import android.content.Context
import io.reactivex.Observable
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenratix.android.api.responses.NetworkResult

/**
 * The signed-in user for the sign-up flow: the cached user and signing in and out.
 */
object UserManager {

    /**
     * Returns the object itself whatever context is passed, so instance-style callers share the
     * one UserManager.
     */
    fun getInstance(context: Context): UserManager = this

    fun getCachedUser(context: Context): User = UserRepository.getCachedUser(context)

    fun cacheUser(user: User) {
        UserRepository.saveCachedUser(user)
    }

    /**
     * Registration is complete once the server no longer asks for the setup and the profile has
     * every required field.
     */
    fun isRegistrationComplete(context: Context, user: User?): Boolean =
        user != null && !user.needToRunSetup && UserRepository.isProfileComplete(context, user)

    fun loginWithGoogle(context: Context, idToken: String?): Observable<User> =
        UserRepository.loginWithGoogle(context, idToken)

    /**
     * Signs in with email and password and waits for the answer. The result carries the user on
     * SUCCESS, the reason on ERROR, and NO_INTERNET when the server could not be reached.
     */
    fun login(context: Context, username: String, password: String): NetworkResult =
        try {
            // blockingFirst holds the calling thread until the token request answers or fails.
            val token = BaseRepository.getTokenService()
                .loginWithPassword("password", username, password, null, BaseRepository.CLIENT_ID)
                .blockingFirst()
            // Once stored, the token is not reverted: if the profile request then fails, the
            // result is ERROR with the new token already in place.
            OAuthToken.updateToken(token)
            val user = BaseRepository.getProfileService().getCurrentUser().blockingFirst().response
                ?: throw IllegalStateException("The reply carries no user")
            UserRepository.saveCachedUser(user)
            NetworkResult(NetworkResult.ResultStatus.SUCCESS, "logged in", user)
        } catch (e: Exception) {
            // blockingFirst wraps checked exceptions such as IOException in a RuntimeException,
            // hence the one-level cause check. An HTTP error or the missing-user case has no cause
            // and becomes ERROR with its own message.
            val cause = e.cause ?: e
            if (cause is IOException) {
                NetworkResult(NetworkResult.ResultStatus.NO_INTERNET, cause.message ?: "No connection", null)
            } else {
                NetworkResult(NetworkResult.ResultStatus.ERROR, cause.message ?: "Login failed", null)
            }
        }

    /**
     * Starts a sign-up with the email alone. The result carries the new user on SUCCESS.
     */
    suspend fun signUpWithEmail(context: Context, email: String): NetworkResult =
        withContext(Dispatchers.IO) {
            // withContext moves the request onto the IO dispatcher, so the caller's thread is free
            // while it waits.
            try {
                val reply = BaseRepository.getProfileService().signUpWithEmail(email)
                val user = reply.response
                if (reply.isSuccess && user != null) {
                    UserRepository.saveCachedUser(user)
                    NetworkResult(NetworkResult.ResultStatus.SUCCESS, "signed up", user)
                } else {
                    // On a failed reply the third value is the reply itself rather than a user, so
                    // callers can read its details.
                    NetworkResult(NetworkResult.ResultStatus.ERROR, reply.error ?: "Sign-up failed", reply)
                }
            } catch (e: IOException) {
                // This catch comes before the general one, which would otherwise also match an
                // IOException and report ERROR.
                NetworkResult(NetworkResult.ResultStatus.NO_INTERNET, e.message ?: "No connection", null)
            } catch (e: Exception) {
                NetworkResult(NetworkResult.ResultStatus.ERROR, e.message ?: "Sign-up failed", null)
            }
        }

    /**
     * Signs out; the local session is cleared whatever the server answers.
     */
    fun logout() {
        // Both handlers are empty, so the result is ignored and an error does not reach RxJava's
        // global error handler.
        UserRepository.logout().subscribe({ }, { })
    }
}
