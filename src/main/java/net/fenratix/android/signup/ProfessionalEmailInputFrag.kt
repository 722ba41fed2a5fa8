/*
 * Collects a professional or organization email in a Compose text field inside a ComposeView,
 * keeps the Done button enabled only while the text matches the platform email pattern, and on
 * Done writes the trimmed address into the cached user before handing off to the host activity.
 * The field's label, value and validity live in Compose mutable state behind plain properties, so
 * writes from bindContent or from the field itself recompose it. createContentView must run first:
 * it wires the views, fills texts from the cached user and creates the presenter that onResume
 * attaches and onPause detaches. Links in the disclaimer HTML are swapped for spans that open an
 * email app, and presenter callbacks route results and errors back to the host.
 */
package net.fenratix.android.signup

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.KeyboardType
import com.google.accompanist.themeadapter.material.MdcTheme
import compose.advancedTextField
import listeners.ServerButtonListener
import java.io.File
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.UserRepository
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.signup.addphonenumber.AddPhoneNumberFragment
import net.fenratix.android.views.HtmlTextView
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

/**
 *
 * Displays a layout to enter the user's professional/organization email and validates the entry.
 * When done is clicked and the email is valid, the user's cached information is updated and the
 * flow continues; otherwise the user is informed that the email was not valid.
 *
 *
 * N.B. The "step" of the user's use of the app is controlled by which Activity owns this Fragment.
 */
class ProfessionalEmailInputFrag : FenraTixBaseFragment(), ServerButtonListener, VerificationView {
    private var emailComposeView: ComposeView? = null
    /**
     * Reads and writes go straight through to emailState, so assigning here recomposes the text
     * field with the new value.
     */
    var email: String
        get() = emailState.value
        set(value) { emailState.value = value }
    /**
     * Shown as the text field's input label; it starts as "email" until bindContent replaces it.
     */
    var emailText: String
        get() = emailTextState.value
        set(value) { emailTextState.value = value }
    /**
     * Set by validate on every composition of the text field.
     */
    var isEmailValid: Boolean
        get() = emailValidState.value
        set(value) { emailValidState.value = value }

    private val emailState: MutableState<String> = mutableStateOf("")
    private val emailTextState = mutableStateOf("email")
    private val emailValidState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Assigned in createContentView; the done listener, the field's onValueChange,
     * showErrorMessage and bindContent all use it, so none of them may run before that.
     */
    lateinit var btnProfessionalEmailDone: ServerButton
    private lateinit var lblAddEmailSignupWithPhoneNumber: TextView
    private var focusView: ComposeView? = null
    private var presenter: VerificationPresenter? = null
    private var titleView: TextView? = null
    /**
     * Recomputes the Done button's enabled state from the whole text after each edit, using the
     * same rule as isValidEmail.
     */
    private val emailWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            when {
                isValidEmail(s.toString()) -> btnProfessionalEmailDone.isEnabled = true
                else -> btnProfessionalEmailDone.isEnabled = false
            }
        }
    }
    /**
     * Runs only while the fragment still has a view; both validation failures return before the
     * button enters its working state.
     */
    private val doneClickListener: View.OnClickListener = View.OnClickListener { view ->

        if (null == this.view) { return@OnClickListener }

        val trimmed = email.trim { it <= ' ' }
        if (TextUtils.isEmpty(trimmed)) {
            showErrorMessage(getString(R.string.signup_please_enter_an_email_address))
            return@OnClickListener
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            showErrorMessage(resources.getString(R.string.email_address_invalid))
            return@OnClickListener
        }

        // The button stays in its working state until showErrorMessage resets it or the host moves
        // on.
        btnProfessionalEmailDone.setWorking(true)
        val cachedUser = UserRepository.getCachedUser(
            requireActivity().application)
        // Both fields get the same trimmed value, and the user is saved before navigateNext, so
        // the host reads the updated cache.
        cachedUser.email = trimmed
        cachedUser.professionalEmail = trimmed
        UserRepository.saveCachedUser(cachedUser)
        navigateNext()
    }
    /**
     * Filled in createContentView from a JSON string argument, when one is present.
     */
    private var profilePictureFile: File? = null

    /**
     *
     * Subclass the creation of the action bar options to change the title
     * @return configuration for action bar
     */
    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val options = super.createActionBarOptions()
        options.titleText = getString(R.string.signup_verification_no_email)

        return options!!
    }

    /**
     * Order matters: the button and title view must be found before bindContent, and the presenter
     * must exist before onResume.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_professional_email, container, false)
        emailComposeView = view.findViewById(R.id.ilSignupProfessionalEmailAddress)
        focusView = emailComposeView
        emailComposeView?.setContent {
            MdcTheme {

                // Each recomposition calls validate(email) twice, so an empty field already shows
                // the error text on first display, because validate("") is false.
                advancedTextField(
                    inputLabel = emailText,
                    value = email,
                    onValueChange = { value ->
                        email = value
                        btnProfessionalEmailDone.isEnabled = isValidEmail(value)
                    },
                    isValid = validate(email),
                    errorMessage = if (validate(email).not()) resources.getString(R.string.profile_You_must_input_your_email) else "",
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    )
                )
            }
        }
        lblAddEmailSignupWithPhoneNumber = view.findViewById(R.id.lblAddEmailSignupWithPhoneNumber)
        // The phone-signup link works only under SignupActivity, because onPhoneSignupClicked
        // casts the host to that type; other hosts hide it.
        val isSignup = activity is SignupActivity
        if (isSignup) {
            lblAddEmailSignupWithPhoneNumber.setOnClickListener { onPhoneSignupClicked(it) }
        } else {
            lblAddEmailSignupWithPhoneNumber.visibility = View.GONE
        }

        btnProfessionalEmailDone = view.findViewById(R.id.signup_advance_button)
        btnProfessionalEmailDone.setOnClickListener(doneClickListener)

        titleView = view.findViewById(R.id.frag_prof_email_input_title)

        // The argument is a gson-serialized File and is decoded only when the arguments bundle and
        // that key are both present.
        if (null != arguments && null != requireArguments().getString("net.fenratix.android.signup.key_profile_picture")) {
            profilePictureFile = BaseRepository.gson
                .fromJson(requireArguments().getString(
                "net.fenratix.android.signup.key_profile_picture"), File::class.java)
        }

        bindContent(view)
        // Created after bindContent; onResume and onPause dereference it with !!, so they rely on
        // this assignment.
        presenter = VerificationPresenter(view.context.applicationContext as Application)
        return view
    }

    override fun onRightActionClick(rightButton: ServerButton) {
    }

    override fun onTitleClick() {}

    /**
     * The left action acts as the system back action.
     */
    override fun onLeftActionClick(leftButton: ServerButton) {
        requireActivity().onBackPressed()
    }

    /**
     * Only returns the Done button to its non-working state; the string passed in is not displayed
     * here.
     */
    override fun showErrorMessage(string: String) {
        btnProfessionalEmailDone.setWorking(false)
    }

    override fun onPause() {
        // Pairs with attachView in onResume, so the view is attached only while the fragment is
        // resumed.
        presenter!!.detachView()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter!!.attachView(this)
        AnalyticsTracker.logScreen(activity, "Setup profile - professional email")
        AnalyticsTracker.sanitizeScreenName(activity, "Setup profile - professional email")
    }

    override fun onStart() {
        super.onStart()
        val focusView = focusView
        // Posting defers focusEmailField to the view's message queue, after the current start pass
        // finishes.
        focusView!!.post { focusEmailField() }
    }

    /**
     * Copies the link's range and flags onto a ClickableSpan and then removes the URLSpan, so a
     * tap triggers only the new handler.
     */
    private fun replaceLinkWithMailto(builder: SpannableStringBuilder, originalSpan: URLSpan) {
        val start = builder.getSpanStart(originalSpan)
        val end = builder.getSpanEnd(originalSpan)
        val flags = builder.getSpanFlags(originalSpan)
        val fragment = this
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Expects a mailto: URL; MailTo.parse throws an exception for any other scheme.
                val mailTo = MailTo.parse(originalSpan.url)
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                // The message/rfc822 type limits the matching activities to ones that handle email
                // messages.
                intent.type = "message/rfc822"
                try {
                    // The resolveActivity check and the ActivityNotFoundException catch both end
                    // in the same toast, so a missing mail app never crashes the tap.
                    if (intent.resolveActivity(fragment.activity!!.packageManager) != null) {
                        fragment.startActivity(intent)
                    } else {
                        // user doesn't have a mail intent...let them know
                        Toast.makeText(fragment.activity, R.string.signup_no_email_application, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    // user doesn't have a mail intent...let them know
                    Toast.makeText(fragment.activity, R.string.signup_no_email_application, Toast.LENGTH_SHORT).show()
                }

            }
        }
        builder.setSpan(clickable, start, end, flags)
        builder.removeSpan(originalSpan)
    }

    /**
     * Clears both cached email fields before switching to the phone-number flow, so an address
     * typed earlier is not kept.
     */
    private fun onPhoneSignupClicked(view: View) {
        btnProfessionalEmailDone.setWorking(true)
        val application = context?.applicationContext as Application
        val user = UserRepository.getCachedUser(application)
        user.email = null
        user.professionalEmail = null
        UserRepository.saveCachedUser(user)
        val activity = activity as SignupActivity
        activity.showFragment(AddPhoneNumberFragment())
    }

    /**
     *
     * Attempts to navigate next based on current host activity.
     * If host is ConfirmEmailActivity, call "resend confirmation" on host
     * If host is CompleteProfileActivity, call "save profile photo"
     * If host is SignupActivity, request verification through the presenter
     */
    private fun navigateNext() {
        // For any other host nothing happens, and the Done button is left in its working state.
        val host = activity
        when (host) {
            is ConfirmEmailActivity -> {
                host.resendConfirmation()
            }
            is CompleteYourProfileActivity -> {
                host.saveProfilePhoto(true)
            }
            is SignupActivity -> {
                // The outcome comes back later through onVerified or showError.
                presenter!!.requestVerification()
            }
        }
    }

    private fun focusEmailField() {

        val focusView = focusView
        focusView!!.requestFocus()
        // The posted call can run after the fragment has lost its activity, so the keyboard
        // request is skipped in that case.
        if (null != activity) {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun bindContent(view: View) {
        val label: String
        var description: String
        var userType: String
        val cachedUser = UserRepository.getCachedUser(requireActivity().application)
        val student = cachedUser.isMedicalStudent
        // Students get the university wording and everyone else the workplace wording; the same
        // flag also chooses the email subject below.
        val organizationType = when {
            student -> getString(R.string.university)
            else -> getString(R.string.workplace)
        }
        userType = cachedUser.userKind.lowerCaseDisplayName
        if (cachedUser.isDental) {
            userType = getString(R.string.Dental_Student).lowercase(Locale.getDefault())
        }

        val enteredEmail = cachedUser.email
        // With a cached email, the field is pre-filled and the disclaimer is built; without one,
        // only the generic hint and title are set and the disclaimer is left unchanged.
        if (!TextUtils.isEmpty(enteredEmail)) {
            email = enteredEmail ?: ""
            // Capitalizes the first character, so a value such as "workplace" becomes "Workplace";
            // the string needs at least one character, or substring(1) throws.
            val suffix = organizationType.substring(1)
            val upper = organizationType.substring(0, 1).uppercase(Locale.getDefault())
            val org = upper + suffix
            emailText = getString(R.string.signup_email_address_hint, org)
            label = getString(R.string.signup_fenratix_is_a_private_professional_network_your_etc, organizationType, userType)
            // Uses the user kind or seniority, not the isDental flag checked above, to choose the
            // dental disclaimer.
            val isDentalUser = cachedUser.userKind == UserType.DENTIST
                    || "dental" == cachedUser.seniority
            val subject: String = if (student) {
                getString(R.string.signup_university_verification_subject)
            } else {
                getString(R.string.signup_professional_verification_subject)
            }
            // Put the mailto link with the verification subject into the disclaimer HTML
            description = when {
                // The subject text is inserted into the mailto query as is, without encoding.
                isDentalUser -> getString(R.string.signup_dental_we_verify_that_all_members, "mailto:info@company.example?subject=$subject")
                else ->getString(R.string.signup_we_verify_that_all_members, "mailto:info@company.example?subject=$subject")
            }

            setDisclaimerHtml(view, description)
        } else {
            emailText =  getString(R.string.signup_other_email_address)
            label = getString(R.string.signup_please_enter_your_email_address)
        }
        titleView!!.text = label
        // A null or empty cached email disables Done until the user types a valid address.
        btnProfessionalEmailDone.setEnabled(isValidEmail(enteredEmail))
    }

    private fun setDisclaimerHtml(view: View, disclaimerHtml: String?) {
        val lbl = view.findViewById<HtmlTextView>(R.id.lblProfessionalEmailInputDisclaimer)
        // Uses the legacy single-argument fromHtml; the result is copied into a builder so its
        // spans can be changed.
        val formatted = Html.fromHtml(disclaimerHtml)
        val builder = SpannableStringBuilder(formatted)

        // Replace mailto: links with spans that open an email application
        val urls = builder.getSpans(0, formatted.length, URLSpan::class.java)
        // Every URLSpan in the text is replaced, not only mailto links.
        for (span in urls) {
            replaceLinkWithMailto(builder, span)
        }
        lbl.text = builder
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        lbl.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Presenter callback that is valid only under SignupActivity; any other host fails at the !!
     * dereference.
     */
    override fun onVerified() {
        val signupActivity = activity as SignupActivity?
        signupActivity!!.onUserVerified(UserRepository.getCachedUser(requireActivity().application))
    }

    override fun showError(errorMessage: String) {
        // A case-sensitive match: any message containing "email" only resets the button, an empty
        // message falls back to the generic retry text, and everything else goes to the base
        // class.
        val isDuplicateEmailError = errorMessage.contains("email")
        when {
            isDuplicateEmailError -> showErrorMessage(errorMessage)
            errorMessage == "" -> super.showError(requireActivity().getString(R.string.error_happened_try_again))
            else -> super.showError(errorMessage)
        }
    }

    /**
     * Validates the entered email and stores the result in [isEmailValid];
     * [testing] bypasses both checks.
     */
    @Composable
    internal fun validate(email: String, testing: Boolean = false): Boolean {
        // With testing set, both checks pass, so validate("", true) is true; otherwise a value
        // must be non-blank and match the pattern.
        val valid = (!email.isBlank() || testing)
            && (Patterns.EMAIL_ADDRESS.matcher(email).matches() || testing)
        isEmailValid = valid
        return valid
    }

    companion object {
        /**
         * Null or empty input returns false before the pattern is checked.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return !TextUtils.isEmpty(target)
                    && Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
}
