/*
 * Runs the sign-up and profile-verification flow. It logs users in by email and password or
 * through Google, and decides which screen comes next by posting route strings to a navigation
 * LiveData. The profile form is an immutable TempSignupUser held in a StateFlow, and every edit
 * replaces it with a copy. Files waiting to upload sit in a second StateFlow, a map keyed by
 * document name. Network calls run in viewModelScope through safeApiCall, with login moved to
 * Dispatchers.IO. Feature flags are loaded only by launchCorrectSignupActivity and read later by
 * tracking, login and the marketing opt-in, so that call must succeed first.
 */
package net.fenratix.android.launch.verification

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import navigation.Destination as NavTarget
import navigation.SignupNavigator
import net.fenratix.android.R
import net.fenratix.android.analytics.api.Analytics
import net.fenratix.android.analytics.api.EventTracker
import net.fenratix.android.api.ApiClient
import net.fenratix.android.api.FeatureFlags
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.User
import net.fenratix.android.api.UserManager
import net.fenratix.android.api.models.SplashScreenInfo
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.api.responses.PlainCategory
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.onFailure
import net.fenratix.android.api.responses.onSuccess
import net.fenratix.android.api.responses.safeApiCall
import net.fenratix.android.feed.models.ValidateEmailReply
import net.fenratix.android.global.FeaturePermission
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.signup.OAuthWebFragment
import net.fenratix.android.signup.SignupActivity
import net.fenratix.android.signup.UserType
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.StringUtils
import net.fenratix.android.utils.UrlUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import app.camera.OptionData
import org.json.JSONObject
import app.analytics.Provider2

/**
 * Implements SignupViewModel, so most public members are overrides that the signup screens call.
 * Form edits stay in the StateFlows here and reach the cached User only when safePartialUserInfo
 * copies them over.
 */
class VerificationViewModel : ViewModel(), SignupViewModel {
    
    /**
     * Has no replay and no extra buffer, so an event emitted while no collector is active is
     * dropped rather than held for a later collector.
     */
    private val _events = MutableSharedFlow<ViewEvent>()
    private val eventFlow: SharedFlow<ViewEvent> = _events.asSharedFlow()
    
    /**
     * Backed by Compose state, so any composable that reads it through getSearchTerm recomposes
     * when setSearchTerm changes it.
     */
    private var searchTermValue: String by mutableStateOf("")
    
    /**
     * Holds the Google login subscription so onCleared can dispose it if the request is still
     * running when the ViewModel goes away.
     */
    private val _disposables = CompositeDisposable()
    
    /**
     * Every setter below assigns a fresh copy instead of changing fields in place, because
     * StateFlow emits only when the new value is not equal to the old one.
     */
    private val _profileData = MutableStateFlow(TempSignupUser())
    override val profileData: StateFlow<TempSignupUser> = _profileData
    
    /**
     * Keys are "workplace_id", "photo_id" or the file name given to setSupportingDocuments, so
     * adding under an existing key replaces that upload.
     */
    internal val _supportingDocs = MutableStateFlow<Map<String, VerificationUpload>>(emptyMap())
    private val supportingDocs: StateFlow<Map<String, VerificationUpload>> = _supportingDocs.asStateFlow()
    
    /**
     * Read only when safePartialUserInfo sends the preferences request, so it must be set before
     * that call to take effect.
     */
    private var marketingEnabled: Boolean = false
    private var trustedEmail: Boolean = false
    /**
     * Paging needs maxSize to be at least pageSize plus twice prefetchDistance: 100 + 2 × 20 =
     * 140, which 250 satisfies. Once more than 250 items are loaded, for example after a third
     * page of 100, the pages farthest from the view are dropped. cachedIn keeps loaded pages
     * across re-collection until viewModelScope is cancelled.
     */
    private val specialties: Flow<PagingData<OptionData>> = Pager(
        config = PagingConfig(
            pageSize = 100,
            prefetchDistance = 20,
            enablePlaceholders = true,
            maxSize = 250
        ),
        pagingSourceFactory = { getSpecialtyPagingSource("") }
    ).flow.cachedIn(viewModelScope)
    /**
     * The factory runs again each time a source is invalidated, so each new source is built with
     * the profession held in the form at that moment.
     */
    private val roles: Flow<PagingData<OptionData>> = Pager(
        config = PagingConfig(
            pageSize = 100,
            prefetchDistance = 20,
            enablePlaceholders = true,
            maxSize = 250
        ),
        pagingSourceFactory = { getRolePagingSource(profileData.value.profession) }
    ).flow.cachedIn(viewModelScope)
    /**
     * Feeds the institution picker. The factory records each new source in
     * _institutionUpdatePagingSource through initSearchPagingSource.
     */
    private val organisations: Flow<PagingData<OptionData>> = Pager(
        config = PagingConfig(
            pageSize = 100,
            prefetchDistance = 20,
            enablePlaceholders = true,
            maxSize = 250
        ),
        pagingSourceFactory = { initSearchPagingSource("") }
    ).flow.cachedIn(viewModelScope)
    
    /**
     * Values arrive through postValue, which is safe from background threads. If several posts
     * land before the main thread runs, observers see only the last one.
     */
    private val _loadingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Carries login and email-signup results, and the RESET marker from resetNetworkResult. It is
     * exposed through getUserLiveDataValue.
     */
    private val _networkResultLiveData: MutableLiveData<NetworkResult> by lazy { MutableLiveData<NetworkResult>() }
    /**
     * Holds route strings from NavTarget. Every screen change decided in this class goes through
     * this field.
     */
    private val _navigationLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    private val _userLiveData: MutableLiveData<User> by lazy { MutableLiveData<User>() }
    /**
     * Set by setOAuthProvider just before the third-party login route is posted, so that screen
     * can read the provider through getOAuthProvider.
     */
    private var _oAuthProvider: OAuthWebFragment.OAuthProvider? = null
    override fun getLoadingLiveData(): MutableLiveData<Boolean> = _loadingLiveData
    
    fun getUserLiveData(): MutableLiveData<User> = _userLiveData

    fun getNavigationLiveData(): MutableLiveData<String> = _navigationLiveData
    fun getOAuthProvider(): OAuthWebFragment.OAuthProvider? = _oAuthProvider
    
    /**
     * Assigned only in the success path of launchCorrectSignupActivity. Reading it before then
     * throws UninitializedPropertyAccessException, which affects trackProfileSetup,
     * isMarketingOptIn and onUserResponse.
     */
    private lateinit var flags: FeatureFlags
    /**
     * These hold the most recent source each Pager created, replaced on every invalidation. They
     * stay uninitialized until a Pager is first collected, which is why onCleared checks
     * isInitialized.
     */
    private lateinit var _specialtyUpdatePagingSource: SpecialtyPagingSource
    private lateinit var _roleUpdatePagingSource: RolesUpdatePagingSource
    private lateinit var _institutionUpdatePagingSource: InstitutionUpdatePagingSource

    override fun setOAuthProvider(oAuthProvider: OAuthWebFragment.OAuthProvider) {
        _oAuthProvider = oAuthProvider
        // The provider is stored before the route is posted, so the destination screen finds it
        // already set when it reads getOAuthProvider.
        getNavigationLiveData().postValue(NavTarget.ThirdPartyLogin.route)
    }

    /**
     * Called with each user the Google login emits. A fully registered user goes to the root
     * screen. Otherwise the user is normalised and cached, then routed by profession.
     */
    private fun onUserLoaded(user: User?) {
        if (UserManager.isRegistrationComplete(App.getContext(), user)) {
            // already fully registered
            getNavigationLiveData().postValue(NavTarget.RootNavigationActivity.route)
            return
        }
        // has token but profile incomplete → resume signup
        if (user != null) {
            user.userKind = user.userKind
            // Turns the stored seniority id into its category object through CategoryRepository,
            // so the cached user carries a full category and not just the id.
            user.setSeniorityCategory(
                CategoryRepository.findCategoryById(App.getContext(), user.seniority)
            )
            // For these three kinds the description becomes the kind's API value. syncProfileState
            // later shows a non-blank description as the role title, so these users see their kind
            // in that field.
            if (user.userKind == UserType.DENTIST || user.userKind == UserType.MEDICAL_STUDENT || user.userKind == UserType.NURSE) {
                user.description = user.userKind.apiValue
            }
            // Caching here means later getCurrentUserObject calls, such as the profile screen's
            // syncProfileState, read this normalised user.
            UserManager.cacheUser(user)
        }
        // Routing happens only when the user has a non-empty email. Otherwise no route is posted
        // and the current screen stays.
        if (user!!.email != null && user.email != "") {
            routeByProfession(user)
        }
    }

    /**
     * Sends users of a known profession to profile completion.
     * Unverified "other" users are not routed from here.
     */
    private fun routeByProfession(user: User) {
        // The first matching branch wins. An OTHER user who is not verified matches the first,
        // empty branch and is not routed. A verified OTHER user skips it and reaches the last
        // branch, which opens profile completion. A kind outside these lists posts nothing.
        when {
            user.userKind == UserType.OTHER && !user.isVerified -> {
            }
            
            // Known registered kinds → go to profile completion
            user.userKind == UserType.DOCTOR ||
            user.userKind == UserType.DENTIST ||
            user.userKind == UserType.NURSE ||
            user.userKind == UserType.HEALTHCARE_PROFESSIONAL ||
            user.userKind == UserType.MEDICAL_STUDENT -> {
                openCompleteProfile(user)
            }
            
            user.userKind == UserType.UNKNOWN || user.userKind == UserType.OTHER -> {
                openCompleteProfile(user)
            }
        }
    }

    /**
     * Both routing branches end here. Only the route is posted; the user argument is not passed
     * along.
     */
    private fun openCompleteProfile(user: User) {
        getNavigationLiveData().postValue(NavTarget.CompleteYourProfile.route)
    }
    
    /**
     * Converts an option to a Specialty model object.
     */
    private fun toSpecialty(item: OptionData): Specialty {
        // Copies only id and title, so the Specialty's other fields keep their defaults.
        val specialty = Specialty()
        specialty.id = item.id
        specialty.label = item.title
        return specialty
    }
    
    /**
     * Converts an option to an institution Group model object.
     */
    private fun toGroup(item: OptionData): Group {
        // Group needs a non-null id, so an option with a null id becomes a group with id "".
        val group = Group(item.id ?: "", Typeable.TargetType.INSTITUTION)
        group.name = item.title
        return group
    }
    
    /**
     * Parses user extra from intent for API 33+ compatibility.
     */
    private fun parseUserExtra(intent: Intent?): User? {
        // TIRAMISU is API 33, where the typed getParcelableExtra overload exists. Older versions
        // use the deprecated form. Both branches give null when the intent is null or has no
        // "key_user" extra.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra("key_user", User::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra<User>("key_user")
        }
    }
    
    /**
     * Starts uploading all supporting documents; always returns true.
     */
    private fun submitAllDocuments(additionalInformation: String): Boolean {
        // With no documents, setup finishes at once by posting the root route. The method still
        // goes on, and the launched loop then has nothing to visit.
        if (_supportingDocs.value.isEmpty()) {
            completeSetup()
        }
        
        // The map is read before launching, so documents added after this point are not included
        // in this pass.
        val all = _supportingDocs.value
        viewModelScope.launch {
            all.forEach { (key, data) ->
                handleUploadResponse(key, data)
            }
        }
        return true
    }
    
    /**
     * Handles the response from uploading supporting documents.
     */
    private fun handleUploadResponse(key: String, upload: VerificationUpload) {
        // Changes the status on the upload object itself. The map instance stays the same, so
        // supportingDocs does not emit for this change.
        upload.status = UploadStatus.NOT_STARTED
    }
    
    /**
     * Emits a view event to show a toast with a resource ID.
     */
    private fun showToastResource(resId: Int) {
        // emit is a suspend function, so it runs inside a launched coroutine. This lets the method
        // be called from non-suspending code.
        viewModelScope.launch {
            _events.emit(ViewEvent.ShowToastResource(resId))
        }
    }
    
    /**
     * Emits a view event to show a toast with a message.
     */
    internal fun showToast(message: String) {
        viewModelScope.launch {
            _events.emit(ViewEvent.ShowToast(message))
        }
    }

    private fun updateSupportingDocs(key: String, upload: VerificationUpload) {
        // update retries the lambda if another writer changed the value in between, so the lambda
        // only builds a new map from current. The new map differs from the old one, so collectors
        // are notified. Putting the same key twice keeps only the later upload.
        _supportingDocs.update { current ->
            val updated = current.toMutableMap()
            updated.put(key, upload)
            updated
        }
    }

    /**
     * Needs flags to be loaded. It registers super properties with the nested feature_flags
     * object, avatar presence and whether the email is professional, then records the completion
     * event with two trackers.
     */
    private fun trackProfileSetup(application: Application) {
        val user: User = UserManager.getCachedUser(application)
        val profileData = Analytics.getUserProperties(user)

        val props = JSONObject()
        Logger.putBoolean(props, "Android", true)
        Logger.putValue(props, "User ID", user.id)
        val flagsObj = JSONObject()
        Logger.putBoolean(flagsObj, "chat", flags.chat == true)
        Logger.putBoolean(flagsObj, "registration_flow_android", flags.registrationFlow == true)
        Logger.putObject(props, "feature_flags", flagsObj)
        Logger.putBoolean(props, "User has Avatar", !TextUtils.isEmpty(user.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB)))
        val email = user.email
        // True only when the account email is non-null and equals the professional email. For
        // example, two different addresses give false.
        Logger.putBoolean(props, "Account email is professional", email != null && email == user.professionalEmail)
        EventTracker.getInstance().registerSuperProperties(Logger.sanitize(props))
        EventTracker.getInstance().track("Setup profile - Complete", profileData)
        Analytics.logEvent("Setup profile", "Complete", null, null, Provider2.ALL)
    }

    fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or the dialog was cancelled, which
            // sends control to the catch block below.
            val account: GoogleSignInAccount = task.getResult(ApiException::class.java)
            val context: Context? = App.getApplication()
            val applicationContext = context?.applicationContext
            if (applicationContext != null) {
                // The subscription goes into _disposables so onCleared can stop it. Each emitted
                // user passes through onUserLoaded. onError only logs, so the user sees no message
                // and no loading flag changes.
                _disposables.add(UserManager.loginWithGoogle(applicationContext, account.idToken).subscribeWith(object : DisposableObserver<User>() {
                    override fun onNext(user: User) {
                        onUserLoaded(user)
                    }

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {
                        FirebaseCrashlytics.getInstance().log("Google authentication error")
                        Logger.error("Google authentication error", e)
                    }
                }))
                return
            }
            // Reached only when no application context exists. In that case no login request is
            // made and the user is not told.
            Logger.debug("Application context not available for Google authentication")
        } catch (e: ApiException) {
            // The toast goes through the event flow, so it shows only if a collector is active at
            // that moment.
            showToastResource(R.string.error_happened_try_again)
            FirebaseCrashlytics.getInstance()
                .log("Google Sign In api issue. Also triggered on canceling the dialog (12501)")
            Logger.error("Google Sign In api issue", e)
        }
    }

    override fun getRegistrationNumberLabel(context: Context): String {
        // Returns the default label when the current user has no professional id type.
        val typeId = getCurrentUserObject().professionalIdType ?: return "Professional registration number"
        val categories = CategoryRepository.getCategoryReply(context)?.response
        // Takes the first professional id type whose id matches. A missing category reply, a
        // missing list or no match all give null, which falls back to the default label.
        val label = categories?.getProfessionalIdTypes()
            ?.filter { it.id.contentEquals(typeId) }
            ?.firstOrNull()
            ?.label
        return label ?: "Professional registration number"
    }

    /**
     * Loads the feature flags and opens the signup screen that matches them.
     */
    fun launchCorrectSignupActivity(
        featurePermission: FeaturePermission,
        activity: ComponentActivity,
        splashScreenInfo: SplashScreenInfo?
    ) {
        // Held weakly so the in-flight request does not keep a finished activity in memory. Each
        // branch below checks that the activity is still there and alive before starting anything.
        val activityRef = WeakReference(activity)
        viewModelScope.launch {
            val service = ApiClient.getService()
            safeApiCall { service.getFeatureFlags() }
                .onSuccess { reply: ResponseReply<FeatureFlags> ->
                    if (reply.isSuccess) {
                        flags = reply.response
                        featurePermission.update(flags)
                        val user: User = UserManager.getCachedUser(App.getContext())
                        val registrationComplete = UserManager.isRegistrationComplete(App.getContext(), user)
                        val currentActivity = activityRef.get()
                        if (currentActivity != null) {
                            // Starting an activity from a finishing or destroyed activity is
                            // skipped, and only a debug line is logged.
                            if (!currentActivity.isFinishing && !currentActivity.isDestroyed) {
                                // The new signup flow runs only when the registrationFlow flag is
                                // true and the cached user has not finished registration. Either
                                // condition failing leads to the SignupActivity branch.
                                if (flags.registrationFlow == true && !registrationComplete) {
                                    Logger.debug("shouldUseNewSigUpFlow: true")
                                    SignupNavigator.launch(currentActivity, this@VerificationViewModel, splashScreenInfo)
                                } else {
                                    Logger.info("launching RootNavigationActivity")
                                    Logger.debug("shouldUseNewSigUpFlow: false")
                                    val props = JSONObject()
                                    Logger.putBoolean(props, "Android", true)
                                    Logger.putValue(props, "User ID", user.id)
                                    val flagsObj = JSONObject()
                                    Logger.putBoolean(flagsObj, "chat", flags.chat == true)
                                    Logger.putBoolean(flagsObj, "registration_flow_android", flags.registrationFlow == true)
                                    Logger.putObject(props, "feature_flags", flagsObj)
                                    EventTracker.getInstance().registerSuperProperties(Logger.sanitize(props))
                                    // A user passed in the launching intent is forwarded to
                                    // SignupActivity. Without one, a plain intent is used.
                                    val intentUser = parseUserExtra(currentActivity.intent)
                                    if (intentUser != null) {
                                        currentActivity.startActivity(SignupActivity.newIntentWithUser(intentUser))
                                    } else {
                                        currentActivity.startActivity(SignupActivity.newIntent())
                                    }
                                }
                            } else {
                                Logger.debug("Activity was destroyed, skipping navigation")
                            }
                        } else {
                            Logger.debug("Activity reference lost, skipping navigation")
                        }
                    }
                }
                .onFailure {
                    // When fetching the flags fails, SignupActivity still opens as long as the
                    // activity is alive. flags stays uninitialized on this path.
                    val currentActivity = activityRef.get()
                    if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
                        currentActivity.startActivity(SignupActivity.newIntent())
                    }
                }
        }
    }

    fun setTrustedEmail(trustedEmail: Boolean) {
        this.trustedEmail = trustedEmail
    }

    override fun setMarketingEnabled(marketingEnabled: Boolean) {
        this.marketingEnabled = marketingEnabled
    }

    fun navigateToVerification() {
        Analytics.trackEvent("Setup profile", "Request pro email", "", "Complete Your Profile Screen")
        // trackProfileSetup reads flags, so this must run after launchCorrectSignupActivity has
        // loaded them.
        trackProfileSetup(App.getApplication())
        
        // Checks whether the account email belongs to a trusted domain
        viewModelScope.launch {
            // A null email is sent as "", so the server decides trust for an empty address.
            val email = getCurrentUserObject().email ?: ""
            safeApiCall { ApiClient.getService().validateEmail(email) }
                .onSuccess { reply: ValidateEmailReply ->
                    Logger.debug(email + " is " + reply.isTrusted)
                    // Stores the answer before posting the route, so the trust state is set when
                    // the next screen opens.
                    setTrustedEmail(reply.isTrusted)
                    if (reply.isTrusted) {
                        getNavigationLiveData().postValue(NavTarget.VerificationScreenTrusted.route)
                    } else {
                        getNavigationLiveData().postValue(NavTarget.VerificationScreenUntrusted.route)
                    }
                }
                .onFailure {
                    Logger.debug("email untrusted")
                    getNavigationLiveData().postValue(NavTarget.VerificationScreenUntrusted.route)
                }
        }
    }

    override fun login(activity: Activity, email: String, password: String) {
        val trimmedEmail = email.trim { it <= ' ' }
        // Loading is set before the coroutine starts, and startLogin clears it on both outcomes.
        getLoadingLiveData().postValue(true)
        // Use application context to prevent memory leaks
        val applicationContext = activity.applicationContext
        viewModelScope.launch {
            startLogin(applicationContext, trimmedEmail, password)
        }
    }

    /**
     * Starts the login process - performs the network call to authenticate (off the main thread,
     * as UserManager.login blocks).
     */
    private suspend fun startLogin(context: Context, username: String, password: String) {
        // UserManager.login blocks, so it runs on the IO dispatcher. The code after it resumes on
        // viewModelScope's main dispatcher.
        val result = withContext(Dispatchers.IO) { UserManager.login(context, username, password) }
        // as login() in LoginContinuation: a failed result goes to the screen, which shows its message
        if (result.result === NetworkResult.ResultStatus.SUCCESS) {
            onUserResponse(result)
            getLoadingLiveData().postValue(false)
        } else {
            getUserLiveDataValue().postValue(result)
            getLoadingLiveData().postValue(false)
        }
    }

    override fun logout(context: Context) {
        // Only the form is reset. Pending supporting documents stay in _supportingDocs.
        _profileData.value = TempSignupUser()
        UserManager.getInstance(context).logout()
    }

    override fun setIdPhoto(file: File?) {
        // The form field is "id_photo", but the map key is "workplace_id", and that key is what
        // removeSupportingDocument expects.
        val part = file?.let {
            MultipartBody.Part.createFormData(
                "id_photo",
                it.name,
                it.asRequestBody("image/jpeg".toMediaTypeOrNull())
            )
        }

        // A null file stores nothing and leaves any earlier entry under this key in place.
        file?.let {
            updateSupportingDocs(
                "workplace_id",
                VerificationUpload(part, UploadStatus.NOT_STARTED)
            )
        }
    }

    override fun toDisplayLabel(apiStyleString: String): String {
        // Maps known API values to display text. Any other value goes through
        // StringUtils.capitalizeWords with a space separator.
        return when (apiStyleString) {
            "student" -> "Medical or dental student"
            "clinical" -> "Clinical student"
            "pre_clinical" -> "Pre-clinical student"
            "resident" -> "Resident / F2"
            "dental" -> "Dental student"
            "intern" -> "Intern / F1"
            "gp" -> "General Practitioner"
            "specialist_trainee" -> "Specialist Trainee"
            "consultant" -> "Consultant"
            "professor" -> "Professor"
            "doctor" -> "Doctor"
            "dentist" -> "Dentist"
            "nurse" -> "Nurse"
            "registrar" -> "Registrar"
            "fellow" -> "Fellow"
            "professional" -> "Healthcare professional"
            "other" -> "Other"
            else -> StringUtils.capitalizeWords(apiStyleString, " ")
        }
    }

/**
 * Reads persisted user data and builds a complete TempSignupUser.
 */
fun syncProfileState() {
    // Rebuilds the whole form from the cached user and replaces the current form, so unsaved edits
    // and a chosen newAvatar are lost.
    val user = getCurrentUserObject()

    val institutions = user.getInstitutions()
    val specialties   = user.loadSpecialties(App.getContext(), true)
    // The first loaded specialty is the primary one. The rest become additional specialties
    // further down.
    val rawSpecialty  = user.loadSpecialties(App.getContext(), true).firstOrNull()

    val firstName = user.firstName ?: ""
    val lastName = user.lastName ?: ""
    // An avatar URL is used only when it is valid, and it is resized to PROFILE_LARGE. Otherwise
    // avatarUrl is null.
    val avatarUrl = if (UrlUtils.isValidUrl(user.getAvatarUrl(ImageUrlSizer.ORIGINAL)))
        ImageUrlSizer.applySizeToUrl(
            user.getAvatarUrl(ImageUrlSizer.ORIGINAL),
            ImageUrlSizer.PROFILE_LARGE
        ) else null
    val hasCustomAvatar = user.isMember()
    val profession = user.kind ?: ""

    // Map Student Type from raw values
    val mappedStudentType = when {
        user.seniority == "dental" -> "dental student"
        user.seniority == "clinical" -> "clinical student"
        user.seniority == "pre_clinical" -> "pre_clinical"
        else -> ""
    }

    // A non-blank description takes priority over the job title. When both are missing, the role
    // title is "".
    val mappedRoleTitle = if (!user.description.isNullOrBlank()) {
        user.description
    } else {
        user.getJobTitle()
    } ?: ""

    val mappedRoleId: String = user.seniority ?: ""

    // The first institution becomes the primary one, or an empty option when the user has none.
    // The drop(1) below keeps the rest as additional institutions.
    val initialInstitution = user.getInstitutions().firstOrNull()?.toGroupModel()
        ?: OptionData(title = "", id = "")
    val initialAdditionalInst = institutions.drop(1).map { OptionData(title = it.name ?: "", id = it.id) }
    val id = user.professionalId ?: ""
    val initialSpec = OptionData(title = rawSpecialty?.label ?: "", id = rawSpecialty?.id ?: "")
    val initialAdditionalSpec = specialties
        .drop(1) // skip element 0 (primary)
        .map { OptionData(title = it.label ?: "", id = it.id) }
    val pending: Boolean  = user.isProfessionalIdVerified()
    val workplaceEmail: String = user.professionalEmail ?: ""

    val initialState = TempSignupUser(
        firstName = firstName,
        lastName  = lastName,
        profession     = profession,
        studentType = mappedStudentType,
        roleTitle = mappedRoleTitle,
        roleId = mappedRoleId,
        institution = initialInstitution,
        additionalInstitutions = initialAdditionalInst,
        registrationNumber = id,
        specialty = initialSpec,
        additionalSpecialties = initialAdditionalSpec,
        hasPending = pending,
        additionalInformation = "",
        workplaceEmail = workplaceEmail,
        avatarUrl  = avatarUrl,
        hasCustomAvatar = hasCustomAvatar,
    )

    // A single assignment, so collectors see one complete state instead of partial updates.
    _profileData.value = initialState
}

    override fun setFirstName(newName: String) {
        _profileData.value = _profileData.value.copy(firstName = newName)
    }

    override fun setLastName(newName: String) {
        _profileData.value = _profileData.value.copy(lastName = newName)
    }

    override fun setProfession(newProfession: String) {
        // Clearing the profession also clears every field that depends on it. Name, workplace
        // email and avatar fields are kept.
        if (newProfession.isEmpty()) {
            _profileData.value = _profileData.value.copy(
                profession = "",
                studentType = "",
                roleTitle = "",
                roleId = "",
                institution = OptionData("", ""),
                additionalInstitutions = emptyList(),
                registrationNumber = "",
                specialty = OptionData("", ""),
                additionalSpecialties = emptyList(),
                hasPending = false,
                additionalInformation = ""
            )
        } else {
            // Two analytics events are sent before the new profession is stored.
            val updated = _profileData.value.copy(profession = newProfession)
            Analytics.trackEvent("View", "Profile Setup", getCurrentUserObject().id, "Complete Your Profile Screen")
            Analytics.trackEvent("Setup profile", "Role selected", updated.profession, "Complete Your Profile Screen")
            _profileData.value = updated
        }
    }

    override fun setStudentType(newStudentType: SectionType) {
        val current = _profileData.value

        // Only the three student sections have a role id. Any other section gives "".
        val roleId = when (newStudentType) {
            SectionType.CLINICAL_STUDENT -> "clinical"
            SectionType.PRE_CLINICAL_STUDENT -> "pre_clinical"
            SectionType.DENTAL_STUDENT -> "dental"
            else -> {
                SectionType.STUDENT_TYPE_UNKNOWN.apiValue
                ""
            }
        }
        
        // Create new instance with updated data (don't modify existing)
        val updated = current.copy(
            profession = "student", // Force profession to student
            studentType = newStudentType.apiValue,
            roleId = roleId,
            hasPending = true
        )
        
        // This call does not change roleTitle, so the event reports the earlier role title.
        Analytics.trackEvent("Setup profile", "Pick job title", updated.roleTitle, "Complete Your Profile Screen")
        _profileData.value = updated
        // Unlike the other setters, this one sends the profile to the server right away.
        safePartialUserInfo()
    }

    override fun isMarketingOptIn(): Boolean {
        // Requires flags to be loaded. A null marketingOptIn flag counts as false.
        return flags.marketingOptIn == true
    }

    override fun setProofPhoto(file: File?) {
        // The form field is "proof_photo" and the map key is "photo_id". A null file stores
        // nothing.
        val part = file?.let {
            MultipartBody.Part.createFormData(
                "proof_photo",
                it.name,
                it.asRequestBody("image/jpeg".toMediaTypeOrNull())
            )
        }
        file?.let {
            updateSupportingDocs(
                "photo_id",
                VerificationUpload(part, UploadStatus.NOT_STARTED)
            )
        }
    }

    override fun setSupportingDocuments(newSupportingDocuments: Map<String, File>) {
        // The map key is used as both the upload file name and the supportingDocs key. Each file
        // updates the StateFlow separately, so collectors may see one emission per file.
        newSupportingDocuments.forEach { (key, file) ->
            val requestBody = file.asRequestBody("*/*".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData(
                "document[]", // API expects this key name
                key,          // filename
                requestBody
            )
            updateSupportingDocs(key, VerificationUpload(part, UploadStatus.NOT_STARTED))
        }
    }

    /**
     * Updates internal state to remove a specific supporting document.
     */
    override fun removeSupportingDocument(key: String) {
        Logger.debug("Removing_$key")
        // Removing a key that is not present produces an equal map, so collectors are not
        // notified.
        _supportingDocs.update { current ->
            val updated = current.toMutableMap()
            updated.remove(key)
            updated
        }
    }

    override fun log(logType: String, logMessage: String) {
        Logger.log("Verification - $logType: $logMessage")
        Logger.debug(logMessage)
    }
    
    override fun setSpecialty(newSpecialty: OptionData) {
        val current = _profileData.value
        val updated = current.copy(
            specialty = newSpecialty
        )
        // Tracks the specialty id only. The title is not recorded.
        Analytics.trackEvent("Setup profile", "Specialties", updated.specialty.id, "Complete Your Profile Screen")
        _profileData.value = updated
    }

    override fun addAdditionalSpecialty(newAdditionalSpeciality: OptionData) {
        val current = _profileData.value
        // Duplicates are not checked, so the same option can be added twice.
        val updatedList = current.additionalSpecialties.toMutableList().apply {
            add(newAdditionalSpeciality)
        }
        val updated = current.copy(additionalSpecialties = updatedList)

        // Tracks every specialty in the list, not only the new one. For example, adding a third
        // specialty sends three events.
        updatedList.forEach {
            Analytics.trackEvent("Setup profile", "Specialties", it.id, "Complete Your Profile Screen")
        }
        _profileData.value = updated
    }

    override fun removeAdditionalSpecialty(specialityToRemove: OptionData) {
        val current = _profileData.value
        val updatedList = current.additionalSpecialties.toMutableList().apply {
            // remove drops only the first element equal to the argument, so one of two duplicates
            // stays.
            remove(specialityToRemove)
        }
        _profileData.value = current.copy(additionalSpecialties = updatedList)
    }

    fun getSpecialtyPagingSource(speciality: String): PagingSource<Int, OptionData> {
        // Runs on each Pager generation and records the newest source so onCleared can invalidate
        // it.
        _specialtyUpdatePagingSource = SpecialtyPagingSource(this)
        return _specialtyUpdatePagingSource
    }

    override fun setRole(newRole: String, roleId: String) {
        val current = _profileData.value
        // Create new instance with updated role
        val updated = current.copy(
            roleTitle = newRole,
            roleId = roleId,
        )
        Analytics.trackEvent("Setup profile", "Pick job title", updated.roleTitle, "Complete Your Profile Screen")
        _profileData.value = updated
    }

    fun getRolePagingSource(profession: String): PagingSource<Int, OptionData> {
        // Records the newest role source each time the roles Pager asks for one.
        _roleUpdatePagingSource = RolesUpdatePagingSource(this)
        return _roleUpdatePagingSource
    }

    override fun setInstitution(newInstitution: OptionData) {
        val current = _profileData.value
        // Replaces only the primary institution. The additional list is kept.
        val updated = current.copy(institution = newInstitution)
        Analytics.trackEvent("Setup profile", "Institutions", updated.institution.id, "Complete Your Profile Screen")
        _profileData.value = updated
    }

    override fun addAdditionalInstitution(newAdditionalInstitution: OptionData) {
        val current = _profileData.value

        // Duplicates are allowed. Every entry is tracked again after each add, as in
        // addAdditionalSpecialty.
        val updatedList = current.additionalInstitutions.toMutableList().apply {
            add(newAdditionalInstitution)
        }
        val updated = current.copy(additionalInstitutions = updatedList)

        updatedList.forEach {
            Analytics.trackEvent("Setup profile", "Institutions", it.id, "Complete Your Profile Screen")
        }
        _profileData.value = updated
    }

    override fun removeInstitution(institutionToRemove: OptionData) {
        val current = _profileData.value
        // Removes only from the additional list. The primary institution changes through
        // setInstitution.
        val updatedList = current.additionalInstitutions.toMutableList().apply {
            remove(institutionToRemove)
        }
        _profileData.value = current.copy(additionalInstitutions = updatedList)
    }

    override fun setWorkplaceEmail(newWorkplaceEmail: String) {
        val current = _profileData.value
        _profileData.value = current.copy(workplaceEmail = newWorkplaceEmail)
    }

    /**
     * These return the same cached flows on every call, so all collectors share the pages already
     * loaded.
     */
    override fun getSpecialtyPagingData(): Flow<PagingData<OptionData>> = specialties

    override fun getRolePagingData(): Flow<PagingData<OptionData>> = roles

    override fun getInstitutionPagingData(): Flow<PagingData<OptionData>> = organisations

    override fun getSearchTerm(): String = searchTermValue

    override fun setSearchTerm(value: String) {
        searchTermValue = value
    }

    override fun completeSetup() {
        // Tracks the event, then posts the root route.
        Analytics.trackEvent("Setup profile", "Complete", getCurrentUserObject().id, "Complete Your Profile Screen")
        getNavigationLiveData().postValue(NavTarget.RootNavigationActivity.route)
    }

    fun initSearchPagingSource(search: String): PagingSource<Int, OptionData> {
        // Records the newest institution source for onCleared.
        _institutionUpdatePagingSource = InstitutionUpdatePagingSource(this)
        return _institutionUpdatePagingSource
    }

    /**
     * Copies the profile form into the cached user and sends the partial profile to the server.
     */
    override fun safePartialUserInfo() {
        // Writes the form onto the User returned by getCurrentUserObject, then sends that user to
        // the server.
        val current = getCurrentUserObject()
        val profile = _profileData.value

        current.firstName = profile.firstName
        current.lastName = profile.lastName

        // Matches on the lowercased profession. For example, "Nurse" gives NURSE and "healthcare
        // professional" (with a space) gives HEALTHCARE_PROFESSIONAL. Any other value, such as
        // "dental", gives UNKNOWN.
        val level: UserType = when (profile.profession.lowercase()) {
            "student" -> UserType.MEDICAL_STUDENT
            "healthcare professional" -> UserType.HEALTHCARE_PROFESSIONAL
            "doctor" -> UserType.DOCTOR
            "nurse" -> UserType.NURSE
            "medical or dental student" -> UserType.MEDICAL_STUDENT
            "dentist" -> UserType.DENTIST
            else -> UserType.UNKNOWN
        }

        current.userKind = level

        val seniorityTitle = profile.roleTitle
        val seniorityId = profile.roleId.lowercase()

        // The seniority is rebuilt from the form's role id and title. The role title is also
        // stored as the description.
        val seniorityGroup = PlainCategory()
        seniorityGroup.id = seniorityId
        seniorityGroup.setLabel(seniorityTitle)
        current.setSeniorityCategory(seniorityGroup)
        current.description = seniorityTitle
        current.professionalEmail = profile.workplaceEmail

        // Map Specialties (first = current speciality)
        val primary = profile.specialty
        val additionalSpecialties = profile.additionalSpecialties.map { toSpecialty(it) }
        val additionalInstitutions = profile.additionalInstitutions.map { toGroup(it) }
        val primarySpecialty = toSpecialty(primary)
        // The primary institution comes first, then the additional ones. The specialties below use
        // the same order.
        val institutions = mutableListOf(
            toGroup(profile.institution),
        )
        institutions.addAll(additionalInstitutions)
        val specialties = mutableListOf(
            primarySpecialty,
        )
        specialties.addAll(additionalSpecialties)

        // toSet drops duplicates by their equals and keeps the order of first appearance, so the
        // primary entry stays first.
        current.setSpecialties(specialties.toSet().toList())
        current.setInstitutions(institutions.toSet().toList())

        current.professionalId = profile.registrationNumber

        Logger.debug("OptionData title: $primary Specialty: $primarySpecialty -> user." + current.toDebugString(App.getContext()))

        // The two requests run in separate coroutines, so a failure in one does not stop the
        // other. Their results are not checked.
        viewModelScope.launch {
            safeApiCall { ApiClient.getService().updateUser(current) }
        }
        viewModelScope.launch {
            val settings = hashMapOf(
                "marketing" to marketingEnabled,
            )
            safeApiCall { ApiClient.getService().updatePreferences(settings) }
        }
    }

    override fun getSupportingDocs(): StateFlow<Map<String, VerificationUpload>> {
        return supportingDocs
    }

    override fun setAvatar(avatar: File) {
        // The file is kept in the form and its name is tracked, then updateCachedUser uploads it.
        val updated = _profileData.value.copy(newAvatar = avatar)
        _profileData.value = updated
        val thumbnailLink = updated.newAvatar?.name ?: ""
        Analytics.trackEvent("Setup profile", "Photo", thumbnailLink, "Complete Your Profile Screen")
        
        // Update cached user in background
        updateCachedUser()
    }
    
    /**
     * Updates the cached user data silently in background.
     */
    override fun updateCachedUser() {
        // Read before launching, so a later avatar change does not affect this upload.
        val f = _profileData.value.newAvatar
        viewModelScope.launch {
            // A null avatar sends a null part. On success, a non-null returned user replaces the
            // cached one.
            safeApiCall { ApiClient.getService().updateAvatar(f?.let { MultipartBody.Part.createFormData("avatar", it.name, it.asRequestBody("image/jpeg".toMediaTypeOrNull())) }) }
                .onSuccess { reply: ResponseReply<User> ->
                    if (reply.isSuccess) {
                        val user = reply.response
                        if (user != null) {
                            UserManager.cacheUser(user)
                        }
                    } else {
                        Logger.log("Unable to update user cache")
                    }
                }
                .onFailure { error ->
                    Logger.warn("Error updating cached user", error)
                }
        }
    }

    override fun setAdditionalInformation(newAdditionalInformation: String) {
        val current = _profileData.value
        _profileData.value = current.copy(additionalInformation = newAdditionalInformation)
    }

    override fun setRegistrationNumber(newRegistrationNumber: String) {
        val current = _profileData.value
        _profileData.value = current.copy(registrationNumber = newRegistrationNumber)
    }

    override fun resetNetworkResult() {
        // The RESET status lets the screen clear a result it has already handled.
        getUserLiveDataValue().postValue(NetworkResult(NetworkResult.ResultStatus.RESET, "reset", null))
        Logger.debug("Network result reset")
    }

    override fun submitDocuments() {
        // Passes the form's additional information, but the document upload pass does not read it.
        submitAllDocuments(_profileData.value.additionalInformation)
    }

    override fun submitEmail(context: Context, email: String) {
        viewModelScope.launch {
            // Email sign-up posts its result to the same LiveData as login, so the screen handles
            // both results the same way.
            getUserLiveDataValue().postValue(UserManager.signUpWithEmail(context, email))
        }
    }

    /**
     * These one-time messages go through _events instead of state, so they are not replayed.
     */
    sealed class ViewEvent {
        data class ShowToast(val message: String) : ViewEvent()
        data class ShowToastResource(val messageResId: Int) : ViewEvent()
    }

    override fun completeYourProfile() {
        getNavigationLiveData().postValue(NavTarget.CompleteYourProfile.route)
    }

    override fun getCurrentUserObject(): User {
        // Reads the cache on every call, so it returns whatever user was last stored with
        // cacheUser.
        return UserManager.getCachedUser(App.getContext())
    }

    /**
     * Caches the user from a login response and reports the feature flags.
     */
    internal fun onUserResponse(response: NetworkResult) {
        // Expects a User as the response payload. Callers pass only successful login results.
        val user = response.response as User
        
        // The user is cached before the registration check, so both outcomes leave this user in
        // the cache.
        UserManager.cacheUser(user)

        val props = JSONObject()
        Logger.putBoolean(props, "Android", true)
        Logger.putValue(props, "User ID", user.id)

        val flagsObj = JSONObject()
        // Reads flags, so a login before launchCorrectSignupActivity has loaded the flags cannot
        // get this far.
        Logger.putBoolean(flagsObj, "chat", flags.chat == true)
        Logger.putBoolean(flagsObj, "registration_flow_android", flags.registrationFlow == true)
        Logger.putObject(props, "feature_flags", flagsObj)

        EventTracker.getInstance().registerSuperProperties(Logger.sanitize(props))

        // The user is posted only when registration is still incomplete; a registered user goes
        // straight to the root screen.
        if (!UserManager.isRegistrationComplete(App.getContext(), user)) {
            getUserLiveDataValue().postValue(response)
        } else {
            getNavigationLiveData().postValue(NavTarget.RootNavigationActivity.route)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Each cleanup step has its own try, so a failure while disposing does not skip
        // invalidating the paging sources.
        try {
            _disposables.clear()
            Logger.debug("VerificationViewModel: Disposed RxJava subscriptions")
        } catch (e: Exception) {
            Logger.warn("Error clearing disposables", e)
        }
        try {
            // A source exists only after its Pager has been collected, so uninitialized fields are
            // skipped.
            if (this::_specialtyUpdatePagingSource.isInitialized) {
                _specialtyUpdatePagingSource.invalidate()
            }
            if (this::_roleUpdatePagingSource.isInitialized) {
                _roleUpdatePagingSource.invalidate()
            }
            if (this::_institutionUpdatePagingSource.isInitialized) {
                _institutionUpdatePagingSource.invalidate()
            }
            Logger.debug("VerificationViewModel: Cleared paging sources")
        } catch (e: Exception) {
            Logger.warn("Error clearing paging sources", e)
        }
    }

    fun hasValidToken(): Boolean {
        // A createdUtc of -1 is treated as no token. Any other value counts as a valid token.
        return OAuthToken.getToken().createdUtc != -1L
    }

    /**
     * Returns the result LiveData that login, email sign-up and resetNetworkResult post to.
     */
    override fun getUserLiveDataValue(): MutableLiveData<NetworkResult> {
        return _networkResultLiveData
    }
}
