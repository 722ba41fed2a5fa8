/*
 * Builds the account creation screen. The email and password inputs are Compose content hosted in
 * ComposeViews from a classic layout, and their text comes from SignupViewModel LiveData. The User
 * given to newInstance travels as JSON in the arguments and is restored in createContentView. It
 * prefills the email and goes along with the sign-up request and the Facebook and LinkedIn OAuth
 * screens. Google sign-in starts an activity for result, and onActivityResult matches its request
 * code before handleGoogleSignInResult logs in through UserRepository and passes the user to the
 * host SignupActivity.
 */
package net.fenratix.android.signup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton
import io.reactivex.observers.DisposableObserver

class SignupFragment : FenraTixBaseFragment() {
    /**
     * Set in onAttach from the attaching context and used where the host must be a
     * FenraTixBaseActivity or SignupActivity; other handlers call getActivity() instead.
     */
    private var activity: Activity? = null
    private lateinit var ilSignupUserName: ComposeView
    private lateinit var ilSignupPassword: ComposeView
    private lateinit var etSignupUserName: ComposeView
    private lateinit var etSignupPassword: ComposeView
    private lateinit var signUp: ServerButton
    /**
     * Set by setupTermsText from UserRepository and read again when a terms link is tapped.
     */
    private var termsUrl: String? = null
    /**
     * Null when newInstance got null, because Gson writes null as the text null and parses that
     * text back to null.
     */
    private var user: User? = null
    private val viewModel by viewModels<SignupViewModel>()

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarOptions()
        config.titleText = getString(R.string.Create_an_account)
        return config
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_signup_signup, container, false)

        viewModel.email.observe(viewLifecycleOwner, androidx.lifecycle.Observer { })
        viewModel.password.observe(viewLifecycleOwner, androidx.lifecycle.Observer { })
        viewModel.user.observe(viewLifecycleOwner, androidx.lifecycle.Observer { onUserDataLoaded(it) })

        ilSignupUserName = view.findViewById(R.id.ilSignupUserName)
        ilSignupPassword = view.findViewById(R.id.ilSignupPassword)

        // Each et field aliases its il field, so both names for an input point at one ComposeView.
        etSignupUserName = ilSignupUserName
        // Shared by the user name and the password content
        val userNameFocusState = mutableStateOf(false)
        etSignupUserName.setContent {
            // Starts as an empty string until the LiveData has a value, then recomposes on each
            // change.
            val userName by viewModel.email.observeAsState("")
            MdcTheme {
                userNameContent(userName = userName, mutableState = userNameFocusState)
            }
        }

        etSignupPassword = ilSignupPassword
        etSignupPassword.setContent {
            val password by viewModel.password.observeAsState("")
            // Remembered so the password focus flag survives recomposition, unlike the user name
            // flag, which is a plain local captured by both setContent blocks.
            val passwordFieldFocusState = remember {
                mutableStateOf(false)
            }
            MdcTheme {
                passwordContent(
                    password = password,
                    userNameState = userNameFocusState,
                    mutableState = passwordFieldFocusState
                )
            }
        }
        signUp = view.findViewById(R.id.signup_cta)

        // Runs after inflation because it looks up the terms TextView inside this view.
        setupTermsText(view)
        signUp.setOnClickListener(signUpClickListener)

        view.findViewById<View>(R.id.signup_linkedin_view).setOnClickListener(linkedInClickListener)
        view.findViewById<View>(R.id.signup_facebook_view).setOnClickListener(facebookClickListener)
        view.findViewById<View>(R.id.btnGoogleSignIn).setOnClickListener {
            onGoogleSignInClick(it)
        }

        // Reads the JSON written by newInstance; a missing key also turns into the text null
        // through toString, which Gson parses to a null User.
        val userJson = requireArguments()["key_user"].toString()
        user = (BaseRepository.gson.fromJson<User>(userJson, object : TypeToken<User?>() {}.type))
        // Only a non-null email is copied into the view model, so a User without one leaves the
        // email LiveData as it was.
        if (user != null) {
            if (user?.email != null) {
                viewModel.email.value = user!!.email
            }
        }
        view.findViewById<View>(R.id.signup_already_have_account).setOnClickListener(alreadyHaveAccountClickListener)
        return view
    }

    /**
     * The listeners are property initializers, created with the fragment before createContentView
     * attaches them to the views.
     */
    private val signUpClickListener = View.OnClickListener { v -> onSignUpClick(v) }

    private val linkedInClickListener = View.OnClickListener { v -> onLinkedInClick(v) }

    private val facebookClickListener = View.OnClickListener { v -> onFacebookClick(v) }

    private val alreadyHaveAccountClickListener = View.OnClickListener { v -> onAlreadyHaveAccountClick(v) }

    private fun onUserDataLoaded(user: User?) {}

    /**
     * Returns early when detached because resources needs an attached context and would throw;
     * true restores the blue selector drawable, false replaces it with a flat grey color.
     */
    private fun updateSignUpButtonState(enabled: Boolean) {
        if (getActivity() == null) {
            return
        }
        signUp.isEnabled = enabled
        if (enabled) {
            signUp.background = resources.getDrawable(R.drawable.selector_primary_button_light_blue)
        } else {
            signUp.setBackgroundColor(resources.getColor(R.color.fenratix_color_light_grey_3))
        }
    }

    /**
     * Opens the Facebook OAuth web screen with the same User, which may be null; the !! throws
     * when getActivity() is null.
     */
    private fun onFacebookClick(v: View) {
        (getActivity() as FenraTixBaseActivity?)!!.showFragment(OAuthWebFragment.newInstanceWithUser(
            OAuthWebFragment.OAuthProvider.FACEBOOK,
            user
        ))
    }

    private fun onLinkedInClick(v: View) {
        (getActivity() as FenraTixBaseActivity?)!!.showFragment(OAuthWebFragment.newInstanceWithUser(
            OAuthWebFragment.OAuthProvider.LINKED_IN,
            user
        ))
    }

    private fun onAlreadyHaveAccountClick(v: View) {
        if (view != null) {
            // The keyboard is hidden only while the view exists, since requireView would throw
            // otherwise.
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
        // requireFragmentManager throws when the fragment is not attached, so the pop is guarded
        // by isAdded; the login screen is then shown through the host stored in onAttach.
        if (isAdded) {
            requireFragmentManager().popBackStack()
        }
        (activity as FenraTixBaseActivity?)!!.showFragment(LoginFrag())
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same start, end and flags, so the link keeps
     * its text range while a tap opens TermsPrivacyFragment with the span's url under
     * terms_privacy_tab.
     */
    private fun replaceUrlSpan(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                span.url == termsUrl
                val fragment = TermsPrivacyFragment()
                val bundle = Bundle()
                bundle.putString("terms_privacy_tab", span.url)
                fragment.arguments = bundle
                (getActivity() as FenraTixBaseActivity?)!!.showFragment(fragment)
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Formats the string resource with the terms and privacy URLs and parses it as HTML so its
     * anchors become URLSpans, then replaces each one; two anchors, for example, give two
     * ClickableSpans, each carrying its own url.
     */
    private fun setupTermsText(view: View) {
        termsUrl = UserRepository.getTermsPageUrl()
        val privacyUrl = UserRepository.getPrivacyPageUrl()
        val joinAgreesText = getString(R.string.signup_by_joining_you_agree_to_our_terms, termsUrl, privacyUrl)
        val textView = view.findViewById<TextView>(R.id.signup_by_joining_you_agree_to_our_terms)
        // LinkMovementMethod is what lets the ClickableSpans respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        val stringBuilderHtml: CharSequence = Html.fromHtml(joinAgreesText)
        val strBuilder = SpannableStringBuilder(stringBuilderHtml)
        // getSpans returns an array snapshot, so replacing spans inside the loop does not disturb
        // the iteration.
        val urls = strBuilder.getSpans(0, stringBuilderHtml.length, URLSpan::class.java)
        for (span in urls) {
            replaceUrlSpan(strBuilder, span)
        }
        textView.text = strBuilder
    }

    /**
     * Builds a fresh client on each tap that asks for an ID token, a server auth code and the
     * email, then starts the sign-in intent; the result comes back to onActivityResult under the
     * same request code.
     */
    private fun onGoogleSignInClick(v: View) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        val mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, 2102)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes go only to the super call.
        if (requestCode == 2102) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    private fun onSignUpClick(v: View) {
        if (view != null) {
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
        // The request sends the typed email and password; with no user passed to newInstance, a
        // blank one is cached, as for the form that SignupActivity opens with a new User.
        viewModel.sendSignUpRequest(requireActivity(), user ?: User(), v)
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task as ApiException, which the catch below turns into a
            // toast and log entries.
            val account = completedTask.getResult(ApiException::class.java)
            val idToken = account.idToken
            // Exchanges the ID token through UserRepository; onNext hands the logged-in user to
            // the host, which must be a SignupActivity, and onError shows the error message.
            UserRepository.loginWithGoogle(requireActivity().application, idToken)
                .subscribe(object : DisposableObserver<User>() {
                    override fun onNext(user: User) {
                        (activity as SignupActivity?)!!.onLoggedIn(user)
                    }

                    override fun onComplete() {}
                    override fun onError(e: Throwable) {
                        showError(e.localizedMessage)
                    }
                })
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            // Also thrown with status 12501 when the user cancels the dialog
            Toast.makeText(App.getAppContext(), R.string.error_happened_try_again, Toast.LENGTH_LONG).show()
            FirebaseCrashlytics.getInstance()
                .log("Google Sign In api issue. Also triggered on canceling the dialog (12501)")
            Logger.log("Google Sign In api issue", e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the attaching context as the activity field, which assumes the fragment is always
        // attached to an Activity.
        activity = context as Activity
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs it again.
        AnalyticsTracker.logScreen(getActivity(), "Signup")
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Signup")
    }

    companion object {
        @JvmStatic
        fun newInstance(user: User?): SignupFragment {
            // Serializes the user, or null, to JSON under key_user for createContentView to parse
            // back.
            val bundle = Bundle()
            val gson = BaseRepository.gson
            bundle.putString("key_user", gson.toJson(user))
            val fragment = SignupFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
