/*
 * Drives a sign-up screen where the user completes a profile: full name, job title, institutions,
 * an optional professional ID and a profile photo. Name and professional ID are Compose text
 * fields backed by mutable state, while the other fields are classic views read from the user held
 * by the host CompleteYourProfileActivity. getUserLazy caches that activity's user on first use,
 * and edits write straight into it. Specialties come from a JSON intent extra, and institutions
 * come from the activity. The advance button validates the fields in a fixed order, saves the
 * cached user and then hands control back to the activity for verification.
 */
package net.fenratix.android.signup

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.gson.reflect.TypeToken
import compose.FenraTixTextField
import compose.advancedTextField
import app.groups.search.GroupSearchFragment
import com.nostra13.universalimageloader.core.assist.FailReason
import java.util.ArrayList
import java.util.Locale
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.analytics.api.EventTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.global.FeatureFlagsStore
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.App
import net.fenratix.android.utils.ImageUtils
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.SpecialtyCache
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton
import org.json.JSONObject
import app.analytics.Provider2

class CompleteYourProfileFrag : FenraTixBaseFragment() {

    /**
     * Stays null until injectDependencies runs, so onResume, which dereferences it, relies on
     * injection having already happened.
     */
    @Inject
    var professionalIdFormatter: SpecialtyCache? = null

    /**
     * Read only in trackProfileCompleted, where a null store or null flags count as false.
     */
    @Inject
    var flagsProvider: FeatureFlagsStore? = null

    var advanceButton: ServerButton? = null
    private lateinit var signUpName: ComposeView
    private var photoContainer: View? = null
    private var institutionHeader: TextView? = null
    private var jobTitleHeader: TextView? = null

    private var progressBar: ProgressBar? = null
    private var professionalIdView: ComposeView? = null
    private var user: User? = null
    private var blurTask: ImageUtils.FastBlurTask? = null
    private var activity: Activity? = null
    /**
     * Set when showProgress is called before the fragment is added; createContentView consumes it
     * once the progress bar exists.
     */
    private var pendingProgress = false
    /**
     * Compose state: writing these values recomposes the text fields set up in createContentView.
     */
    private val nameText = mutableStateOf("")
    private val nameError = mutableStateOf("")
    private val professionalIdText = mutableStateOf("")
    private val professionalIdLabel = mutableStateOf("")

    /**
     * Checks run in a fixed order (name, job title, institutions), and only the first failure is
     * highlighted and toasted. Specialties are not validated here, so an empty list can be saved.
     */
    private val onNextClick = View.OnClickListener { v ->
        if (activity != null) {
            (activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
        }
        // The trimmed name drops control characters and spaces, so a name of only spaces counts as
        // empty.
        val name = trimmedName
        val specialties = loadSpecialties()
        // The cast and !! throw if the fragment is not attached to a CompleteYourProfileActivity.
        val groups = (activity as CompleteYourProfileActivity?)!!.institutions
        if (TextUtils.isEmpty(name)) {
            setNameError(resources.getString(R.string.this_field_cannot_be_empty))
            showErrorToast(getString(R.string.signup_please_enter_your_name))
        } else if (TextUtils.isEmpty(getUserLazy()!!.jobTitle)) {
            jobTitleHeader!!.setTextColor(resources.getColor(R.color.fenratix_color_secondary_stressed))
            showErrorToast("Please enter your job title")
        } else if (groups.isEmpty()) {
            institutionHeader!!.setTextColor(resources.getColor(R.color.fenratix_color_secondary_stressed))
            showErrorToast(getString(R.string.signup_select_one_institution))
        } else {
            // The user is changed in place only when every check passes; saveProfile then persists
            // that same object.
            getUserLazy()!!.setInstitutions(groups)
            getUserLazy()!!.setSpecialties(specialties)
            getUserLazy()!!.name = name
            saveProfile()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection happens here, after the base class has built the view, so injected fields are
        // unusable before this point.
        injectDependencies()
    }

    fun injectDependencies() {
        val application = requireActivity().application as App
        application.appComponent.inject(this)
    }

    private fun setNameText(value: String) {
        nameText.value = value
    }

    private fun setNameError(value: String) {
        nameError.value = value
    }

    private fun setProfessionalIdLabel(value: String) {
        professionalIdLabel.value = value
    }

    private fun setProfessionalIdText(value: String) {
        professionalIdText.value = value
    }

    // Scales the bitmap to cover the photo container and crops the centre, off the main thread.
    private fun setBackgroundBitmap(source: Bitmap?) {
        // Returns early when detached; the worker thread checks again because the fragment may
        // detach before the thread runs.
        if (activity == null) return
        object : Thread() {
            override fun run() {
                if (activity == null || source == null || photoContainer == null) return
                val containerHeight = photoContainer!!.height.toFloat()
                val containerWidth = photoContainer!!.width.toFloat()
                val bitmapWidth = source.width.toFloat()
                val bitmapHeight = source.height.toFloat()
                // A zero size means the container has not been laid out or the bitmap is empty;
                // without this guard the ratios would divide by zero.
                if (containerHeight == 0f || containerWidth == 0f || bitmapWidth == 0f || bitmapHeight == 0f) return
                val bitmapRatio = bitmapWidth / bitmapHeight
                val containerRatio = containerWidth / containerHeight
                // For a 400x200 container (ratio 2) and a 100x100 bitmap (ratio 1), useWidth is
                // true, so the bitmap scales to 400x400 and the crop takes y from 100 to 300. For
                // a 300x100 bitmap (ratio 3), it scales to 600x200 and the crop starts at x=100.
                val useWidth = bitmapRatio < containerRatio
                val displayWidth = if (useWidth) containerWidth else containerHeight * bitmapRatio
                val displayHeight = if (useWidth) containerWidth / bitmapRatio else containerHeight
                val bitmap = Bitmap.createScaledBitmap(source, displayWidth.toInt(), displayHeight.toInt(), false)
                val cropX = ((displayWidth - containerWidth) * .5f).toInt()
                val cropY = ((displayHeight - containerHeight) * .5f).toInt()
                val croppedBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, containerWidth.toInt(), containerHeight.toInt())
                // The view background must be set on the UI thread, so the cropped bitmap is
                // posted back to the container.
                photoContainer!!.post { applyBlurredBackground(photoContainer!!, croppedBitmap) }
            }
        }.start()
    }

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val options = super.createActionBarOptions()
        options.titleText = getString(R.string.signup_complete_your_profile)
        return options!!
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        // Both Compose fields render from the state holders, so values set before composition (for
        // example by bindProfileFields) appear immediately.
        val view = inflater.inflate(R.layout.frag_signup_complete_profile, container, false)

        signUpName = view.findViewById(R.id.signup_name)
        signUpName.setContent {
            MdcTheme {
                advancedTextField(
                        hint = "Your full name",
                        value = nameText.value,
                        onValueChange = {
                            setNameError("")
                            setNameText(it)
                            refreshButtonState()
                            user!!.name = it
                            UserRepository.saveCachedUser(user)
                        },
                        isValid = nameError.value.isEmpty(),
                        supportingText = nameError.value
                )
            }
        }
        institutionHeader = view.findViewById<View>(R.id.institution_header) as TextView
        progressBar = view.findViewById(R.id.pbCompleteYourProfile)
        // Replays a showProgress request that arrived before the progress bar existed.
        if (pendingProgress) {
            showProgress()
            pendingProgress = false
        }
        photoContainer = view.findViewById(R.id.signup_photo_container)
        jobTitleHeader = view.findViewById(R.id.signup_job_title_header)

        professionalIdView = view.findViewById(R.id.signup_professionalId)
        professionalIdView?.setContent {
            MdcTheme {
                // Edits are written into the user only; they are not cached here and not checked
                // by onNextClick.
                FenraTixTextField.textField(
                        label = professionalIdLabel.value,
                        value = professionalIdText.value,
                        isRequired = true,
                        onValueChanged = {
                            setProfessionalIdText(it)
                            user!!.professionalId = it
                        },
                )
            }
        }
        // Primes the user field before the bind methods and the Compose callbacks dereference it.
        getUserLazy()
        bindButtons(view)
        bindProfileFields(view)
        bindJobTitleButton(view)
        return view
    }

    override fun showProgress() {
        // Before the fragment is added, the progress bar may not exist yet, so the request is
        // deferred through pendingProgress.
        if (isAdded) {
            progressBar!!.visibility = View.VISIBLE
        } else {
            pendingProgress = true
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the context is not an Activity; the stored reference is what every
        // activity-dependent method here checks or casts.
        activity = context as Activity
        Logger.check(context is CompleteYourProfileActivity, "This fragment must be used within the CompleteYourProfileActivity")
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(getActivity(), "Setup profile - user")
        AnalyticsTracker.trackPageView(getActivity(), "Setup profile - user")
        // Institutions are re-bound on every resume so that choices made in
        // SignupInstitutionsFragment show up on return.
        val groups = (activity as CompleteYourProfileActivity?)!!.institutions
        bindInstitutions(view, groups)
        // A NullPointerException from the button refresh or photo loading is swallowed, so the
        // rest of onResume still sets up the professional ID field.
        try {
            refreshButtonState()
            bindPhotoPicker(view)
        } catch (e: NullPointerException) {
        }
        val idType = getUserLazy()!!.professionalIdType
        // Falls back to the literal "Professional ID" when the formatter has no text for the
        // user's ID type.
        setProfessionalIdLabel(professionalIdFormatter!!.lookupText(context, idType) ?: "Professional ID")
        val showId = getUserLazy()!!.showProfessionalId
        // When showProfessionalId is null, the field keeps its current visibility.
        if (showId != null) {
            professionalIdView!!.visibility = if (showId) View.VISIBLE else View.GONE
        }
    }

    /**
     * The host activity decides which image to load; only a successful load changes the UI, while
     * start, failure and cancellation are logged.
     */
    private fun bindPhotoPicker(view: View?) {
        (activity as CompleteYourProfileActivity).loadProfileImage(object : ImageLoadingCallbacks {
            override fun onLoadingStarted(imageUri: String, view: View) {
                Logger.logDebug("Loading profile picture")
            }

            override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                setProfilePhoto(loadedImage)
            }

            override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
                Logger.logDebug("Failed to load profile picture")
            }

            override fun onLoadingCancelled(imageUri: String, view: View) {
                Logger.logDebug("Cancelled loading profile picture")
            }
        })
    }

    private fun bindInstitutions(view: View?, institutions: List<Group>?) {
        // Resets the header colour, which onNextClick may have turned to the error colour. A null
        // list leaves everything as it was.
        if (institutions == null) return
        institutionHeader!!.setTextColor(resources.getColor(R.color.fenratix_color_primary_light))
        val editTxt = view!!.findViewById<View>(R.id.signup_institutions_edit) as TextView
        // Only the first institution's title is shown, and the rest are counted: three groups show
        // the first title and "+2", while a single group shows its title with an empty count.
        if (institutions.size > 1) {
            val n = institutions.size - 1
            editTxt.text = String.format(Locale.getDefault(), "+%d", n)
        } else {
            editTxt.text = ""
        }
        var current: String? = ""
        if (institutions.size > 0) {
            val firstGroup = institutions[0]
            current = firstGroup.title
        }
        val currentTxt = view.findViewById<View>(R.id.signup_institutions_current) as TextView
        val oldTitle = currentTxt.text.toString()
        currentTxt.visibility = if (current!!.length > 0) View.VISIBLE else View.GONE
        currentTxt.text = current
        // The setup event is tracked only when the displayed title actually changes, so re-binding
        // the same list in onResume does not re-send it.
        if (current != oldTitle) {
            AnalyticsTracker.trackInstitutionsSetup(requireActivity().application)
        }
    }

    fun setProfilePhoto(bitmap: Bitmap) {
        // Returns quietly when there is no view, for example when the photo arrives after the view
        // is destroyed.
        val view = view ?: return
        val profilePic = view.findViewById<ImageView>(R.id.signup_profile_picture)
        profilePic.visibility = View.VISIBLE
        view.findViewById<View>(R.id.signup_take_picture).visibility = View.GONE
        val profilePhotoText = view.findViewById<View>(R.id.signup_add_profile_photo_text) as TextView
        profilePhotoText.setText(R.string.signup_edit_your_profile_photo)
        view.findViewById<View>(R.id.signup_edit_profile_photo_icon).visibility = View.VISIBLE
        profilePic.setImageBitmap(bitmap)
        // The blurred result feeds setBackgroundBitmap, which then scales and crops it to the
        // container. blurTask is cleared once the blur finishes.
        blurTask = object : ImageUtils.FastBlurTask(-5, 8, 5f) {
            override fun onPostExecute(result: Bitmap) {
                // Skips the background when the fragment has detached while the blur ran.
                if (activity == null) return
                if (photoContainer != null) {
                    setBackgroundBitmap(result)
                }
                blurTask = null
            }
        }
        (blurTask as ImageUtils.FastBlurTask).execute(bitmap)
    }

    private fun applyBlurredBackground(view: View, resultBitmap: Bitmap) {
        val bmpDrawable = BitmapDrawable(view.context.resources, resultBitmap)
        // Starts transparent and fades to full opacity over 300 ms, so the new background does not
        // pop in.
        bmpDrawable.alpha = 0
        view.background = bmpDrawable
        ObjectAnimator.ofInt(bmpDrawable, "alpha", 255).setDuration(300L).start()
    }

    private fun bindButtons(view: View) {
        view.findViewById<View>(R.id.signup_institutions_choose).setOnClickListener { //open the institution fragment.
            val profileActivity = (activity as CompleteYourProfileActivity?)!!
            val groups = profileActivity.institutions
            // The institutions screen always opens, and the search screen is shown on top of it
            // only when no institution has been picked yet.
            profileActivity.showFragment(SignupInstitutionsFragment())
            isAdded
            if (groups.isEmpty()) {
                //open the institution search as well.
                profileActivity.showFragment(GroupSearchFragment.newInstance(getString(R.string.group_Your_institution)))
            }
        }
        val button = view.findViewById<ServerButton>(R.id.signup_advance_button)
        button.setOnClickListener(onNextClick)
        advanceButton = button
        // photoContainer is already bound by createContentView before this runs, so the safe call
        // only matters if the layout lacks it.
        photoContainer?.setOnClickListener(onPhotoClick)
    }

    private val onPhotoClick = View.OnClickListener {
        (activity as CompleteYourProfileActivity?)!!.showPhotoOptions()
    }

    private fun bindProfileFields(view: View) {
        // Seeds the institution row from the user's own list; onResume later re-binds it from the
        // activity's list.
        bindInstitutions(view, getUserLazy()!!.getInstitutions())
        val name = getUserLazy()!!.getDisplayName()
        setNameText(name ?: "")
        val jobTitle = view.findViewById<View>(R.id.signup_job_title) as TextView
        // Medical and dental students get a fixed role label instead of an editable job title, and
        // the job title button sends them back to choosing their user type.
        if (getUserLazy()!!.isMedicalStudent) {
            jobTitleHeader!!.setText(R.string.signup_role)
            jobTitle.text = getString(if (getUserLazy()!!.isDental) R.string.Dental_Student else R.string.signup_medical_student)
            jobTitle.visibility = View.VISIBLE
        } else {
            jobTitleHeader!!.setText(R.string.signup_your_job_title)
            setJobTitle(view, getUserLazy()!!.jobTitle)
        }
    }

    private fun bindJobTitleButton(view: View) {
        val button = view.findViewById<View>(R.id.signup_job_title_button)
        button.setOnClickListener(View.OnClickListener {
            if (getUserLazy()!!.isMedicalStudent) {
                (activity as CompleteYourProfileActivity?)!!.onRedoUserType()
                return@OnClickListener
            }

            jobTitleHeader!!.setTextColor(resources.getColor(R.color.fenratix_color_primary_light))
            val specialties = loadSpecialties()
            (activity as CompleteYourProfileActivity?)!!.showFragment(JobTitleFragment.newInstance(getUserLazy()!!.userKind, getUserLazy()!!.seniority, specialties, getUserLazy()!!.jobTitle, "Signup"))
        })
    }

    fun setJobTitle(view: View?, jobTitle: String?) {
        // A null view falls back to the fragment's own view. The title is still stored in the user
        // when no view exists.
        var view = view
        if (view == null) {
            view = getView()
        }
        // The !! throws on a null title before anything is stored.
        getUserLazy()!!.jobTitle = jobTitle!!
        if (view != null) {
            val jobTitleTxt = view.findViewById<View>(R.id.signup_job_title) as TextView
            jobTitleTxt.text = jobTitle
            // An empty title hides the text, chevron and edit label and shows the add button. A
            // non-empty title does the reverse.
            view.findViewById<View>(R.id.signup_job_title).visibility = if (jobTitle.isNotEmpty()) View.VISIBLE else View.GONE
            val empty = TextUtils.isEmpty(jobTitle)
            view.findViewById<View>(R.id.signup_job_title_button_edit_chevron).visibility = if (empty) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.signup_job_title_button_edit_text).visibility = if (empty) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.signup_job_title_add_button).visibility = if (empty) View.VISIBLE else View.GONE
        }
    }

    @Throws(NullPointerException::class)
    private fun refreshButtonState() {
        // The complete-profile event is sent on every call that finds the profile complete, and
        // the button tint reflects completeness. Nothing happens when the fragment is not added.
        if (isProfileComplete && isAdded) {
            trackProfileCompleted()
            advanceButton!!.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.fenratix_color_secondary))
        } else if (isAdded) {
            advanceButton!!.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.fenratix_color_light_grey_3))
        }
    }

    private fun trackProfileCompleted() {
        // Builds both payloads from the cached user, not from the in-memory user edited by this
        // screen.
        val currentUser = UserRepository.getCachedUser(context)
        val userProps = AnalyticsTracker.buildUserProperties(currentUser)
        val platform = JSONObject()
        Logger.putBoolean(platform, "Android", true)
        Logger.putString(platform, "User ID", currentUser.id)
        val featFlags = JSONObject()
        try {
            Logger.logDebug("feature_flag:" + flagsProvider)
            // A missing store or missing flags record false rather than throwing.
            Logger.putBoolean(featFlags, "chat", flagsProvider?.featureFlags?.chat == true)
            Logger.putBoolean(featFlags, "registration_flow_android", flagsProvider?.featureFlags?.registrationFlow == true)
            Logger.putObject(platform, "feature_flags", featFlags)
            Logger.putBoolean(platform, "User has Avatar", !TextUtils.isEmpty(currentUser.getSizedImageUrl(ImageUrlSizer.PROFILE_THUMB)))
            val email = currentUser.email
            // True only when the account email is non-null and equals the professional email.
            Logger.putBoolean(platform, "Account email is professional", email != null && email == currentUser.professionalEmail)
            EventTracker.getInstance().setUserProperties(Logger.toMap(platform))
            EventTracker.getInstance().trackWithJson("Setup profile - Complete", userProps)
        } catch (e: Exception) {
            Logger.logError("Error Sharing analytics event")
        }
        AnalyticsTracker.trackEventToTargets("Setup profile", "Complete", null, null, Provider2.DEFAULT)
    }

    private fun saveProfile() {
        // The user is cached before the activity checks verification, so that step sees the saved
        // profile.
        UserRepository.saveCachedUser(getUserLazy())
        (activity as CompleteYourProfileActivity?)!!.checkVerification()
    }

    private val isProfileComplete: Boolean
        @Throws(NullPointerException::class)
        get() {
            // Specialties are required unless the user is a medical student, which differs from
            // onNextClick, where specialties are not checked.
            val isSpecialtiesComplete = getUserLazy()!!.isMedicalStudent || loadSpecialties().size > 0
            val isJobTitleEmpty = TextUtils.isEmpty(getUserLazy()!!.jobTitle)
            // Uses the activity's current institutions rather than the user's stored list.
            val isInstitutionsComplete = (activity as CompleteYourProfileActivity?)!!.institutions.size > 0
            return (isInstitutionsComplete
                    && isSpecialtiesComplete
                    && TextUtils.isEmpty(trimmedName).not() && !isJobTitleEmpty)
        }

    // The entered name without leading and trailing characters up to and including space.
    private val trimmedName: String
        private get() {
            // Returns an empty name while there is no view, which makes isProfileComplete and
            // onNextClick treat the name as missing.
            view ?: return ""
            val txt = nameText.value
            val len = txt.length
            var st = 0
            val value = txt
            var haveNonWhitespace = false
            var end = len - 1
            var left = st
            var right = end
            // The left edge moves first until a character above code 32 is found; after that, the
            // right edge moves inward. For "  Ann ", left stops at 2, right stops at 4, and the
            // result is "Ann". An all-blank or empty string leaves st past right and yields "".
            while (left <= right) {
                end = if (!haveNonWhitespace) left else right
                val code = value[end].code
                val isBlankChar = code <= 32
                if (!haveNonWhitespace) {
                    if (!isBlankChar) {
                        haveNonWhitespace = true
                    } else {
                        left++
                        st = left
                    }
                } else {
                    if (!isBlankChar) break
                    right--
                }
            }
            return value.subSequence(st, right + 1).toString()
        }

    private fun loadSpecialties(): List<Specialty> {
        val specialties: MutableList<Specialty>
        return try {
            // Any exception while reading or parsing the extra, including a missing extra, is
            // caught and yields an empty list.
            val json = requireActivity().intent.getStringExtra("net.fenratix.android.KEY_JSON")
            val type = object : TypeToken<List<Specialty>>() {}.type
            specialties = BaseRepository.gson.fromJson<MutableList<Specialty>>(json, type)
            for (s in specialties) {
                // Parent links are cleared on each parsed specialty before the list is returned.
                s.parent = null
            }
            specialties
        } catch (e: Exception) {
            ArrayList()
        }
    }

    private fun getUserLazy(): User? {
        // Loads the activity's user once and reuses it. While detached it returns null, so
        // callers' !! then throws.
        if (user == null) {
            val current = activity
            if (current != null) {
                user = (current as CompleteYourProfileActivity).user
            }
        }
        return user
    }

    companion object
}
