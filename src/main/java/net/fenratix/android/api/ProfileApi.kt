package net.fenratix.android.api

import io.reactivex.Observable
import net.fenratix.android.api.responses.Reply
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.feed.models.ValidateEmailReply
import net.fenratix.android.signup.PopoverInfo
import net.fenratix.android.signup.addphonenumber.AddPhoneNumberReply
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The HTTP endpoints of the signed-in user's own account: sign-up, profile, avatar, password,
 * phone, push token and feature flags. The suspend functions serve the coroutine screens, the
 * Observable ones the Rx repositories.
 */
interface ProfileApi {

    /**
     * A token for the app itself, not for a user, as needed before anyone has signed in.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun requestClientCredentialsToken(
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
    ): OAuthToken

    /**
     * Feature flags for a device configuration, authorised by [authorization] ("type token").
     */
    @POST(FEATURE_FLAGS)
    suspend fun fetchFeatureFlags(
        @Header("Authorization") authorization: String,
        @Body config: Config,
    ): ResponseReply<FeatureFlags>

    @GET(FEATURE_FLAGS)
    suspend fun getFeatureFlags(): ResponseReply<FeatureFlags>

    @FormUrlEncoded
    @POST(EMAIL_VALIDATE)
    suspend fun validateEmail(@Field("email") email: String): ValidateEmailReply

    @POST(PROFILE)
    suspend fun updateUser(@Body user: User): ResponseReply<User>

    /**
     * The map's keys are preference names and its values their on or off settings.
     */
    @POST(PREFERENCES)
    suspend fun updatePreferences(@Body settings: Map<String, Boolean>): Reply

    @Multipart
    @POST(AVATAR)
    suspend fun updateAvatar(@Part avatar: MultipartBody.Part?): ResponseReply<User>

    /**
     * Creates an account for the email and password.
     */
    @FormUrlEncoded
    @POST(REGISTER)
    suspend fun registerUser(
        @Field("email") email: String,
        @Field("password") password: String,
    ): ResponseReply<User>

    /**
     * Starts a sign-up with the email alone; the server mails the rest of the steps.
     */
    @FormUrlEncoded
    @POST(REGISTER)
    suspend fun signUpWithEmail(@Field("email") email: String): ResponseReply<User>

    @GET(PROFILE)
    fun getCurrentUser(): Observable<ResponseReply<User>>

    @POST(PROFILE)
    fun saveUser(@Body user: User): Observable<ResponseReply<User>>

    /**
     * Only the fields the JSON carries are changed.
     */
    @PATCH(PROFILE)
    fun saveUserPartial(@Body user: User): Observable<ResponseReply<User>>

    @Multipart
    @POST(AVATAR)
    fun uploadAvatar(@Part avatar: MultipartBody.Part): Observable<ResponseReply<User>>

    @FormUrlEncoded
    @POST(PASSWORD)
    fun changePassword(
        @Field("current_password") currentPassword: String,
        @Field("password") newPassword: String,
    ): Observable<Reply>

    @POST(LOGOUT)
    fun logout(): Observable<Reply>

    @DELETE(PROFILE)
    fun deleteAccount(): Observable<Reply>

    @FormUrlEncoded
    @POST(PUSH_TOKEN)
    fun registerPushToken(@Field("token") token: String): Call<Reply>

    @FormUrlEncoded
    @POST(PHONE)
    fun addPhoneNumber(@Field("phone") phoneNumber: String): Observable<AddPhoneNumberReply>

    @FormUrlEncoded
    @POST(PHONE_VERIFY)
    fun verifyPhoneNumber(
        @Field("phone") phoneNumber: String,
        @Field("code") code: String,
    ): Observable<Reply>

    @FormUrlEncoded
    @POST(PASSWORD_RESET)
    fun requestPasswordReset(@Field("email") email: String): Observable<Reply>

    @FormUrlEncoded
    @POST(CONTACT)
    fun sendContactMessage(@Field("message") message: String): Observable<Reply>

    @GET(INVITE_POPOVER)
    fun getInvitePopover(): Observable<ResponseReply<PopoverInfo>>

    companion object {
        const val PROFILE = "api/profile"
        const val PREFERENCES = "api/profile/preferences"
        const val AVATAR = "api/profile/avatar"
        const val PASSWORD = "api/profile/password"
        const val PHONE = "api/profile/phone"
        const val PHONE_VERIFY = "api/profile/phone/verify"
        const val PUSH_TOKEN = "api/profile/push-token"
        const val FEATURE_FLAGS = "api/feature-flags"
        const val EMAIL_VALIDATE = "api/trusted-domains/validate"
        const val REGISTER = "api/register"
        const val LOGOUT = "api/logout"
        const val PASSWORD_RESET = "api/password/reset"
        const val CONTACT = "api/contact"
        const val INVITE_POPOVER = "api/invite/popover"
    }
}
