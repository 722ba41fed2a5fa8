/*
 * Declares the account endpoints as a Retrofit 2 interface whose implementation Retrofit
 * generates, so no method has a body of its own. Paths come from the companion constants or from
 * FeedApiService, and none begins with a slash, so each resolves against the base URL the client
 * was built with. Form-encoded methods send name and value pairs, the others a converted JSON body
 * or a multipart part. The group methods name a target by type and id in the path, as the feeds
 * endpoints expect.
 */
package net.fenratix.android.api

import io.reactivex.Observable
import net.fenratix.android.api.responses.ConnectionReply
import net.fenratix.android.api.responses.GroupsTargetResponse
import net.fenratix.android.api.responses.MutedReply
import net.fenratix.android.api.responses.Reply
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.ResultPaginatedReply
import net.fenratix.android.feed.models.ValidateEmailReply
import net.fenratix.android.orgs.GroupsManager
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupEntriesResponse
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.orgs.models.GroupUpdatesResponse
import net.fenratix.android.signup.ContactMessage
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
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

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

    /**
     * Unlike fetchFeatureFlags, this sends no Authorization header or Config body of its own.
     */
    @GET(FEATURE_FLAGS)
    suspend fun getFeatureFlags(): ResponseReply<FeatureFlags>

    /**
     * The email goes as a form field to the trusted-domains check, parsed into a
     * ValidateEmailReply.
     */
    @FormUrlEncoded
    @POST(EMAIL_VALIDATE)
    suspend fun validateEmail(@Field("email") email: String): ValidateEmailReply

    /**
     * Same path and method as saveUser, but as a suspend call it returns the reply directly and
     * throws on failure instead of emitting an error.
     */
    @POST(PROFILE)
    suspend fun updateUser(@Body user: User): ResponseReply<User>

    /**
     * The map's keys are preference names and its values their on or off settings.
     */
    @POST(PREFERENCES)
    suspend fun updatePreferences(@Body settings: Map<String, Boolean>): Reply

    /**
     * Retrofit leaves a null part out of the request; uploadAvatar posts to the same path but
     * requires one.
     */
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

    /**
     * UserManager.login reads the user from this reply's response field after a password sign-in.
     */
    @GET(PROFILE)
    fun getCurrentUser(): Observable<ResponseReply<User>>

    /**
     * Sends the whole User as JSON with the same path and method as updateUser.
     */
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

    /**
     * Both the current and the new password travel as form fields in one request.
     */
    @FormUrlEncoded
    @POST(PASSWORD)
    fun changePassword(
        @Field("current_password") currentPassword: String,
        @Field("password") newPassword: String,
    ): Observable<Reply>

    @POST(LOGOUT)
    fun logout(): Observable<Reply>

    /**
     * A DELETE on the same PROFILE path that getCurrentUser reads.
     */
    @DELETE(PROFILE)
    fun deleteAccount(): Observable<Reply>

    /**
     * Returns a Call, so nothing is sent until the caller executes or enqueues it.
     */
    @FormUrlEncoded
    @POST(PUSH_TOKEN)
    fun registerPushToken(@Field("token") token: String): Call<Reply>

    @FormUrlEncoded
    @POST(PHONE)
    fun addPhoneNumber(@Field("phone") phoneNumber: String): Observable<AddPhoneNumberReply>

    /**
     * The phone number is sent again together with the code in one form.
     */
    @FormUrlEncoded
    @POST(PHONE_VERIFY)
    fun verifyPhoneNumber(
        @Field("phone") phoneNumber: String,
        @Field("code") code: String,
    ): Observable<Reply>

    /**
     * Only the email is sent; the form carries nothing else.
     */
    @FormUrlEncoded
    @POST(PASSWORD_RESET)
    fun requestPasswordReset(@Field("email") email: String): Observable<Reply>

    @POST(CONTACT)
    fun sendContactMessage(@Body message: ContactMessage): Observable<Reply>

    @GET(INVITE_POPOVER)
    fun getInvitePopover(): Observable<ResponseReply<PopoverInfo>>

    // Groups and institutions, as GroupsManager asks for them: the feeds endpoints that
    // FeedApiService also serves, each target named by its type and id.

    @GET(FeedApiService.ACTION_TARGET_MEMBERS)
    fun getUsers(
        @Path("target_type") targetType: String,
        @Path("target_id") targetId: String,
        @Query("page") page: Int,
    ): Observable<ResultPaginatedReply<BasicUser>>

    @GET(FeedApiService.ACTION_TARGET_UPDATES)
    fun getGroupUpdates(
        @Path("target_type") targetType: String,
        @Path("target_id") targetId: String,
        @Query("page") page: Int,
    ): Observable<ResponseReply<GroupUpdatesResponse>>

    @GET(FeedApiService.ACTION_TARGET_CASES)
    fun getGroupCases(
        @Path("target_type") targetType: String,
        @Path("target_id") targetId: String,
        @Query("page") page: Int,
    ): Observable<ResponseReply<GroupsManager.GroupCasesResponse>>

    /**
     * Retrofit leaves a null include out of the URL, so the request then carries no include query.
     */
    @GET(FeedApiService.TARGET)
    fun getGroupTargets(
        @Path("target_type") targetType: String,
        @Path("target_id") targetId: String,
        @Query("include") include: String?,
    ): Observable<ResponseReply<GroupsTargetResponse>>

    /**
     * Same TARGET path as getGroupTargets, without include, parsed as a GroupEntry.
     */
    @GET(FeedApiService.TARGET)
    fun getGroupEntry(
        @Path("target_type") targetType: String,
        @Path("target_id") targetId: String,
    ): Observable<ResponseReply<GroupEntry>>

    /**
     * Lists the entries of one target type by page under TARGET_GROUPS.
     */
    @GET(FeedApiService.TARGET_GROUPS)
    fun getGroupEntries(
        @Path("target_type") targetType: String,
        @Query("page") page: Int,
    ): Observable<ResponseReply<GroupEntriesResponse>>

    @GET(FeedApiService.TARGET_GROUPS)
    fun getGroupEntriesPaged(
        @Path("target_type") targetType: String,
        @Query("page") page: Int,
    ): Observable<ResponseReply<GroupEntriesResponse>>

    /**
     * The groups of a kind (groupType) under a target, such as an institution's groups.
     */
    @GET(TARGET_GROUPS_OF_KIND)
    fun getGroups(
        @Path("group_type") groupType: String,
        @Path("target_id") targetId: String,
        @Query("page") page: Int,
    ): Observable<ResultPaginatedReply<Group>>

    /**
     * Here the parameters follow the path order, type then id, and the reply is parsed as a
     * MutedReply.
     */
    @FormUrlEncoded
    @POST(FeedApiService.ACTION_MUTE)
    fun setMuted(
        @Path("target_type") targetType: String,
        @Path("target_id") targetId: String,
        @Field("muted") muted: Boolean,
    ): Observable<MutedReply>

    /**
     * The boolean goes as the text true or false in the connect field.
     */
    @FormUrlEncoded
    @POST(FeedApiService.ACTION_CONNECT)
    fun setConnected(
        @Path("target_type") targetType: String,
        @Path("target_id") targetId: String,
        @Field("connect") connect: Boolean,
    ): Observable<ConnectionReply>

    /**
     * The enum fills the path through its toString, so that text must match what the server
     * expects for the segment.
     */
    @GET(FeedApiService.CONNECTIONS_INVITES)
    fun getInvitedUsers(
        @Path("group_type") groupType: Typeable.TargetType,
        @Path("target_id") targetId: String,
    ): Observable<ResponseReply<GroupsManager.GroupInvitedResultPaginatedReply>>

    /**
     * The explicit header marks the converted invite body as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST(FeedApiService.ACTION_TARGET_INVITE)
    fun inviteUsers(
        @Path("group_type") groupType: Typeable.TargetType,
        @Path("target_id") targetId: String,
        @Body invite: GroupsManager.GroupInviteRequest,
    ): Observable<Reply>

    @GET(FeedApiService.ACTION_TARGET_COLLEAGUE_MEMBERSHIP)
    fun getGroupUsers(
        @Path("target_type") targetType: Typeable.TargetType,
        @Path("target_id") targetId: String,
    ): Observable<UserResultPaginatedReply>

    /**
     * A null filter leaves q out of the URL; otherwise it goes in the query as given.
     */
    @GET(FeedApiService.ACTION_TARGET_MEMBERS_FOR_INVITE)
    fun getGroupUsersFiltered(
        @Path("target_type") targetType: Typeable.TargetType,
        @Path("target_id") targetId: String,
        @Query("q") filter: String?,
    ): Observable<UserResultPaginatedReply>

    /**
     * Declared const so the annotations above can use them, since annotation arguments must be
     * compile-time constants.
     */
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
        // getGroups fills both placeholders by name from its @Path arguments.
        const val TARGET_GROUPS_OF_KIND = "api/profile/feeds/{group_type}/{target_id}/groups"
    }
}
