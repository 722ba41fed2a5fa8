/*
 * A login screen fragment that supports email and password, Google, LinkedIn and Facebook sign-in,
 * and opens terms and privacy links inside the app. The email and password fields are Compose
 * views whose text lives in Compose state on the fragment. Typing updates that state and enables
 * or disables the continue button. The continue button, the forgot-password link and the
 * not-registered link all read the same email text. Password login and Google login each subscribe
 * through UserRepository, keep the subscription in the shared disposables, and pass the resulting
 * user to the host SignupActivity. The host activity is cast to SignupActivity,
 * FenraTixBaseActivity or Listener depending on the action, so it must be each of these for the
 * matching path to work.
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
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.KeyboardType

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.regex.Pattern

import compose.FenraTixTextField

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.datastore.encryption.EncryptedAuthDataStore
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.launch.verification.start.StartActivity
import net.fenratix.android.password.PasswordResetActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.views.GoogleSignInButton
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

class LoginFrag : FenraTixBaseFragment() {

    /**
     * Assigned in createContentView. applySignupButtonState enables or disables it, and password
     * login switches its working state on and off.
     */
    private var signupButton: ServerButton? = null
    /**
     * Set in onAttach. It is the host that each sign-in path casts and calls into.
     */
    private var hostActivity: Activity? = null
    private var facebookContainer: LinearLayout? = null
    private var linkedInContainer: LinearLayout? = null
    private lateinit var btnGoogleSignIn: GoogleSignInButton
    private lateinit var lblSignupLinkedIn: TextView
    private lateinit var lblSignupFacebook: TextView

    /**
     * Compose state, so the text fields recompose when these values change. Clearing passwordText
     * after a login attempt also empties the visible field.
     */
    private var emailText by mutableStateOf("")
    private var passwordText by mutableStateOf("")
    /**
     * Recomputed only when the email changes. Password edits reuse the last value, so the button's
     * enabled state depends on the email alone.
     */
    private var emailValid by mutableStateOf(false)


    /**
     * Implemented by the host activity. onNotRegisteredClick calls it when the registration flow
     * flag is off.
     */
    interface Listener {
        fun onProceedWithEmail(email: String)
    }

    /**
     * Holds the subscriptions from Google login and password login.
     */
    private val disposables = CompositeDisposable()

    private fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the sign-in task failed. That case skips the
            // login request and goes straight to the toast and the log calls below.
            val account = task.getResult(ApiException::class.java)
            val googleTokenId = account.idToken;

            disposables.add(
                UserRepository.loginWithGoogle(
                    requireActivity().application, googleTokenId
                ).subscribeWith(object : DisposableObserver<User>() {
                    // Unlike password login, there is no isViewReady check here. The host is cast
                    // to SignupActivity and always called.
                    override fun onNext(user: User) {
                        val activity = hostActivity as SignupActivity?
                        activity!!.finishGoogleLogin(user)
                    }

                    override fun onComplete() {}

                    override fun onError(t: Throwable) {
                        showError(t.localizedMessage)
                    }
                })
            )
        } catch (e: ApiException) {
            Toast.makeText(
                App.getContext(),
                R.string.error_happened_try_again,
                Toast.LENGTH_LONG
            ).show()
            FirebaseCrashlytics.getInstance()
                .log("Google Sign In api issue. Also triggered on canceling the dialog (12501)")
            Logger.logError("Google Sign In api issue", e)
        }
    }

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val options = super.createActionBarOptions()
        options.titleText = getString(R.string.Log_in)
        return options
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the inflated view is returned without being attached to
        // container.
        val view = inflater.inflate(R.layout.frag_signup_login, container, false)

        signupButton = view.findViewById(R.id.signup_cta)

        view.findViewById<ComposeView>(R.id.ilLoginUserName).setContent {
            MdcTheme {
                FenraTixTextField.textField(
                    label = "Your professional email address",
                    text = emailText,
                    onValueChange = { value: String ->
                        emailText = value
                        emailValid = Patterns.EMAIL_ADDRESS.matcher(value).matches()
                        applySignupButtonState(emailValid)
                    },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
            }
        }

        view.findViewById<ComposeView>(R.id.ilLoginPassword).setContent {
            // Visibility is remembered inside this composition only. It is not kept in a fragment
            // field like the texts are.
            var passwordVisible by remember { mutableStateOf(false) }

            MdcTheme {
                FenraTixTextField.textField(
                    label = "Password",
                    text = passwordText,
                    onValueChange = { password: String ->
                        passwordText = password
                        applySignupButtonState(emailValid)
                    },
                    isPassword = true,
                    passwordVisible = passwordVisible,
                    onPasswordVisibilityChanged = { passwordVisible = it }
                )
            }
        }

        linkedInContainer = view.findViewById(R.id.signup_linkedin_view)
        facebookContainer = view.findViewById(R.id.signup_facebook_view)
        lblSignupLinkedIn = view.findViewById(R.id.lblSignupLinkedIn)
        lblSignupFacebook = view.findViewById(R.id.lblSignupFacebook)
        btnGoogleSignIn = view.findViewById(R.id.btnGoogleSignIn)

        lblSignupLinkedIn.setText(R.string.signup_sign_in_with_LinkedIn)
        lblSignupFacebook.setText(R.string.signup_sign_in_with_Facebook)
        btnGoogleSignIn.setText(R.string.signup_sign_in_with_google)

        setupTermsText(view)
        bindClickListeners(view)
        return view
    }

    /**
     * The string resource is formatted with both URLs and parsed as HTML. Each resulting URLSpan
     * is swapped for a TermsLinkSpan, so a tap opens an in-app fragment. LinkMovementMethod is
     * what lets the TextView deliver taps to ClickableSpans.
     */
    private fun setupTermsText(view: View) {
        val termsLinkUrl = UserRepository.getTermsPageUrl()
        val privacyLinkUrl = UserRepository.getPrivacyPageUrl()
        val termsHtml = getString(R.string.signup_by_logging_in_you_agree_to_our_terms, termsLinkUrl, privacyLinkUrl)
        val termsTextView = view.findViewById<TextView>(R.id.signup_by_joining_you_agree_to_our_terms)
        termsTextView.movementMethod = LinkMovementMethod.getInstance()

        // Make each link open correct terms page
        val unstyledText = Html.fromHtml(termsHtml)
        val htmlWithSpans = SpannableStringBuilder(unstyledText)
        for (span in htmlWithSpans.getSpans(0, unstyledText.length, URLSpan::class.java)) {
            // The !! requires getTermsPageUrl to be non-null whenever the parsed text contains at
            // least one link.
            linkTermsSpan(termsLinkUrl!!, htmlWithSpans, span)
        }
        termsTextView.text = htmlWithSpans
    }

    /**
     * Copies the start, end and flags of the URLSpan and sets the clickable span over the same
     * range. It then removes the URLSpan so that range has a single link span.
     */
    private fun linkTermsSpan(termsLinkUrl: String, style: SpannableStringBuilder, span: URLSpan) {
        val start = style.getSpanStart(span)
        val end = style.getSpanEnd(span)
        val flags = style.getSpanFlags(span)
        val clickable = TermsLinkSpan(span, termsLinkUrl, this@LoginFrag)
        style.setSpan(clickable, start, end, flags)
        style.removeSpan(span)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2103 is the request code passed in onGoogleSignInClick. Results for any other code are
        // ignored here.
        if (requestCode == 2103) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * Keeps the original URLSpan only to read its url. On click, that url goes to
     * TermsPrivacyFragment under "terms_privacy_tab", so which tab opens depends on which link was
     * tapped. The owner's activity must be a FenraTixBaseActivity.
     */
    private class TermsLinkSpan(private val span: URLSpan, private val termsLinkUrl: String, private val owner: LoginFrag) : ClickableSpan() {
        override fun onClick(textView: View) {
            if (span.url == termsLinkUrl) {
                // TERMS CLICKED
            }
            val fragment = TermsPrivacyFragment()
            val arguments = Bundle()
            arguments.putString("terms_privacy_tab", span.url)
            fragment.arguments = arguments
            (owner.activity as FenraTixBaseActivity?)!!.showFragment(fragment)
        }
    }

    /**
     * Relies on createContentView having already assigned the button, the containers and
     * btnGoogleSignIn, which is why it is called at the end of createContentView.
     */
    private fun bindClickListeners(view: View) {
        signupButton!!.setOnClickListener { v: View -> onContinueClick(v) }

        linkedInContainer!!.setOnClickListener { v: View -> onLinkedInClick(v) }
        facebookContainer!!.setOnClickListener { v: View -> onFacebookClick(v) }
        btnGoogleSignIn.setOnClickListener { v: View -> onGoogleSignInClick(v) }

        val forgotTv = view.findViewById<View>(R.id.signup_forgot_password)
        forgotTv.setOnClickListener { v: View -> onForgotPasswordClick(v) }

        val notRegisteredTv = view.findViewById<View>(R.id.signup_not_yet_registered)
        notRegisteredTv.setOnClickListener { v: View -> onNotRegisteredClick(v) }
    }

    private fun onContinueClick(v: View) {
        // Hides the keyboard only while the fragment still has a view.
        if (view != null) {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                requireView().windowToken, 0
            )
        }
        attemptLogin()
    }

    private fun attemptLogin() {
        // This check is looser than Patterns.EMAIL_ADDRESS: it needs only at least one character,
        // an @, and at least one more character. For example, " a@b " is trimmed to "a@b" and
        // passes.
        val pattern = Pattern.compile("^.+@.+$", Pattern.CASE_INSENSITIVE)

        // only continue with a trimmed string that looks like an email
        val email = emailText.trim { it <= ' ' }
        val matcher = pattern.matcher(email)
        // A string without this shape ends the attempt silently, with no message and no change to
        // the button.
        if (!matcher.find()) {
            return
        }

        // retrieve the stored refresh token, if any
        val refreshToken: String? =
            EncryptedAuthDataStore.getInstance(App.getContext()).getRefreshToken()
        // Set before subscribing. It is cleared in onNext only when the view is ready and an
        // activity is attached, and in onError only when the view is ready.
        signupButton!!.setWorking(true)

        disposables.add(
            UserRepository.loginWithPassword(
                requireActivity().application, email, passwordText, refreshToken
            ).subscribeWith(object : DisposableObserver<User>() {
                override fun onNext(user: User) {
                    // Results that arrive after the view is gone are dropped.
                    if (isViewReady()) {
                        passwordText = ""

                        if (activity != null) {
                            val signupActivity = activity as SignupActivity?
                            signupActivity!!.finishLogin(user, false)
                            signupButton!!.setWorking(false)
                        }
                    }
                }

                override fun onComplete() {}

                override fun onError(t: Throwable) {
                    // Cleared before the view check, so every failure empties the password, even
                    // when no error is shown.
                    passwordText = ""

                    if (!isViewReady()) {
                        return
                    }

                    signupButton!!.setWorking(false)
                    showError(t.localizedMessage)
                }
            })
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A non-Activity context throws ClassCastException here.
        hostActivity = context as Activity
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreen(activity, "Login")
        AnalyticsTracker.sanitizeScreenName(activity, "Login")
    }

    /**
     * Does nothing before the button exists or while the fragment is detached. When enabled, the
     * button gets the light blue selector drawable; when disabled, a flat grey color.
     */
    private fun applySignupButtonState(isEnabled: Boolean) {
        if (signupButton != null && activity != null) {
            signupButton!!.isEnabled = isEnabled
            if (isEnabled) {
                signupButton!!.background = resources
                    .getDrawable(R.drawable.selector_primary_button_light_blue)
            } else {
                signupButton!!.setBackgroundColor(
                    resources
                        .getColor(R.color.fenratix_color_light_grey_3)
                )
            }
        }
    }

    /**
     * Shows the LinkedIn web sign-in through the host. The Facebook handler below differs only in
     * the provider.
     */
    private fun onLinkedInClick(v: View) {
        val baseActivity = hostActivity as FenraTixBaseActivity?
        baseActivity!!.showFragment(OAuthWebFragment.newInstance(OAuthWebFragment.OAuthProvider.LINKED_IN))
    }

    private fun onFacebookClick(v: View) {
        val baseActivity = hostActivity as FenraTixBaseActivity?
        baseActivity!!.showFragment(OAuthWebFragment.newInstance(OAuthWebFragment.OAuthProvider.FACEBOOK))
    }

    /**
     * Asks for an ID token and the email. handleGoogleSignInResult later reads that token and
     * sends it to loginWithGoogle. The result returns through onActivityResult with code 2103.
     */
    private fun onGoogleSignInClick(v: View) {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN) // Configure the signIn request
                // Pass Web client id in requestIdToken
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com") // Request email id to get logged in
                .requestEmail().build()
        val googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, 2103)
    }

    private fun onForgotPasswordClick(v: View) {
        // Prefills the reset screen with the current email text, which may be empty or fail
        // validation.
        startActivity(
            PasswordResetActivity.createIntent(
                activity, emailText
            )
        )
    }

    private fun onNotRegisteredClick(view: View) {
        // Comparing with true treats a null flag the same as false.
        val registrationFlowEnabled =
            true == (activity as SignupActivity).featureFlagsStore.featureFlags.registrationFlow
        Logger.log("Starting sign up" + if (registrationFlowEnabled) " with registration flow" else " without registration flow")
        // With the flag on, the flow moves to StartActivity. Otherwise this fragment is popped and
        // the typed email goes to the host Listener.
        if (registrationFlowEnabled) {
            startActivity(StartActivity.createIntent(registrationFlowEnabled))
        } else {
            if (this@LoginFrag.view != null) {
                (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    requireView().windowToken, 0
                )
            }
            Logger.log("Not yet registered clicked")
            // Pops the back stack before the listener call, so the host receives the email after
            // the login screen has been removed.
            requireFragmentManager().popBackStack()
            val listener = hostActivity as Listener?
            listener!!.onProceedWithEmail(emailText)
        }
    }

    companion object
}
