/*
 * Builds the account-creation screen: an inflated layout whose email and password fields are
 * Compose views fed from the view model's LiveData, plus buttons for email sign-up, LinkedIn,
 * Facebook, Google sign-in and a link back to login. newInstance stores the optional user in the
 * arguments as JSON, and createContentView parses it back, prefills the email and wires the
 * listeners. The email button hands the user and typed credentials to the view model. The Google
 * path returns through onActivityResult, exchanges the ID token with UserSession and reports the
 * signed-up user to the hosting SignupActivity. Links in the terms text are rewritten so tapping
 * one opens TermsPrivacyFragment inside the app.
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

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken

import com.fullstory.FS

import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.api.UserSession
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.global.FenraTixActivity
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Preconditions
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

import io.reactivex.observers.DisposableObserver

class SignupFrag : FenraTixFragment() {

    /**
     * Scoped to this fragment, so the email and password LiveData read by both Compose fields are
     * the same values the sign-up request uses.
     */
    private val viewModel by viewModels<SignupViewModel>()

    /**
     * Written by setupTermsText and read by TermsClickSpan when a link is tapped.
     */
    private var termsUrl: String? = null

    private lateinit var userNameLayout: ComposeView
    private lateinit var passwordLayout: ComposeView
    /**
     * Captured in onAttach; the login and Google callbacks cast it to FenraTixActivity or
     * SignupActivity, so the host must be of that type.
     */
    private var hostActivity: Activity? = null
    private var user: User? = null
    private lateinit var signUpButton: ServerButton

    private lateinit var passwordView: ComposeView
    private lateinit var userNameView: ComposeView

    /**
     * The keyboard is hidden only while the view exists, because requireView throws once it is
     * gone.
     */
    private val signUpClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        if (view != null) {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
        // user is set from the arguments in createContentView; with none passed, a blank one is
        // cached, while the request sends the typed email and password.
        viewModel.sendSignUpRequest(requireActivity(), user ?: User(), v)
    }

    /**
     * Both OAuth listeners pass the current user, which may be null, on to OAuthWebFragment and
     * need a FenraTixActivity host.
     */
    private val linkedInClickListener =
        View.OnClickListener { (activity as FenraTixActivity?)!!.showFragment(OAuthWebFragment.newInstanceWithUser(OAuthWebFragment.OAuthProvider.LINKED_IN, user)) }

    private val facebookClickListener =
        View.OnClickListener { (activity as FenraTixActivity?)!!.showFragment(OAuthWebFragment.newInstanceWithUser(OAuthWebFragment.OAuthProvider.FACEBOOK, user)) }

    private val loginClickListener = View.OnClickListener {
        if (view != null) {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
        // The pop runs only while the fragment is still added, since requireFragmentManager throws
        // after it is detached; LoginFrag is then shown through the host captured in onAttach.
        if (isAdded) {
            requireFragmentManager().popBackStack()
        }
        val fenraTixActivity = (hostActivity as FenraTixActivity?)!!

        fenraTixActivity.showFragment(LoginFrag())
    }

    /**
     * getResult throws ApiException for any failed sign-in, which the catch turns into a toast
     * plus logged exception. On success the ID token goes to UserSession.googleSignIn; onNext
     * forwards the user to SignupActivity.onUserSignedUp and onError shows the message.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val idToken = account.idToken
            UserSession.googleSignIn(requireActivity().application, idToken).subscribeWith(object :
                DisposableObserver<User>() {
                override fun onComplete() {

                }

                override fun onNext(user: User) {
                    (hostActivity as SignupActivity?)!!.onUserSignedUp(user)
                }

                override fun onError(e: Throwable) {
                    showError(e.localizedMessage)
                }
            })
        } catch (e: ApiException) {
            Toast.makeText(App.getInstance(), R.string.error_happened_try_again, Toast.LENGTH_LONG).show()
            FirebaseCrashlytics.getInstance()
                .log("Google Sign In api issue. Also triggered on canceling the dialog (12501)")
            Preconditions.logException("Google Sign In api issue", e)
        }
    }

    // Replaces a plain link with one that opens the terms screen inside the app
    private fun replaceLinkSpan(spanned: SpannableStringBuilder, span: URLSpan) {
        // The new span takes the old span's start, end and flags, so a link over characters 20 to
        // 32 stays clickable over exactly 20 to 32 with the same edge behaviour; removing the
        // URLSpan afterwards leaves TermsClickSpan as the only handler.
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)
        val flags = spanned.getSpanFlags(span)
        val clickableSpan = TermsClickSpan(span, this@SignupFrag)

        spanned.setSpan(clickableSpan, start, end, flags)
        spanned.removeSpan(span)
    }

    private fun updateSignUpButton(enable: Boolean) {
        // Returns early when detached, because reading resources needs an attached fragment.
        if (activity == null) {
            return
        }
        signUpButton.setEnabled(enable)
        // Enabled shows the light-blue selector drawable, disabled a flat light-grey background.
        if (enable) {
            signUpButton.setBackground(FS.Resources_getDrawable(this.resources, R.drawable.selector_primary_button_light_blue))
        } else {
            signUpButton.setBackgroundColor(resources.getColor(R.color.fenratix_color_light_grey_3))
        }
    }

    /**
     * The single-argument Html.fromHtml is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun setupTermsText(view: View) {
        termsUrl = UserSession.getTermsUrl()
        val privacyUrl = UserSession.getPrivacyUrl()
        val tosText = getString(R.string.signup_by_joining_you_agree_to_our_terms, termsUrl, privacyUrl)

        val termsView = view.findViewById<TextView>(R.id.signup_by_joining_you_agree_to_our_terms)
        // LinkMovementMethod is required for the ClickableSpans to receive taps at all.
        termsView.movementMethod = LinkMovementMethod.getInstance()
        val spanned = Html.fromHtml(tosText)
        // The parsed text is copied into a SpannableStringBuilder because setSpan and removeSpan
        // need a mutable Spannable.
        val spannedText = SpannableStringBuilder(spanned)
        // getSpans returns a snapshot array, so swapping spans inside the loop does not disturb
        // the iteration; the copy has the same length as the parsed text.
        val spans = spannedText.getSpans(0, spanned.length, URLSpan::class.java)
        val spanCount = spans.size
        for (index in 0 until spanCount) {
            val span = spans[index]
            replaceLinkSpan(spannedText, span)
        }

        termsView.text = spannedText
    }

    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarConfig()
        config.titleText = getString(R.string.Create_an_account)
        return config
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_signup_signup, parent, false)

        viewModel.email.observe(this.viewLifecycleOwner, Observer { s: String? -> })
        viewModel.password.observe(this.viewLifecycleOwner, Observer { s: String? -> })
        viewModel.user.observe(this.viewLifecycleOwner, Observer { signedUp: User? -> })

        userNameLayout = view.findViewById(R.id.ilSignupUserName)
        passwordLayout = view.findViewById(R.id.ilSignupPassword)

        userNameView = userNameLayout
        // Created outside both setContent blocks so the username and password compositions share
        // one focus state.
        val userNameFocusState = mutableStateOf(false)
        userNameView.setContent {
            // observeAsState recomposes the field whenever email changes, including the prefill
            // from the arguments below.
            val userName = viewModel.email.observeAsState("")
            MdcTheme {
                UserNameContent(this, userNameFocusState, userName)
            }
        }

        passwordView = passwordLayout
        passwordView.setContent {
            val password = viewModel.password.observeAsState("")
            // remember keeps the visibility flag across recompositions of the password view only.
            val visibility = remember {
                mutableStateOf(false)
            }

            MdcTheme {
                PasswordContent(this, password, userNameFocusState, visibility)
            }
        }

        signUpButton = view.findViewById(R.id.signup_cta)
        setupTermsText(view)
        signUpButton.setOnClickListener(signUpClickListener)
        val linkedinLayout = view.findViewById<View>(R.id.signup_linkedin_view)
        val facebookLayout = view.findViewById<View>(R.id.signup_facebook_view)

        linkedinLayout.setOnClickListener(linkedInClickListener)
        facebookLayout.setOnClickListener(facebookClickListener)

        val googleSignInLayout = view.findViewById<View>(R.id.btnGoogleSignIn)
        googleSignInLayout.setOnClickListener {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()
            val client = GoogleSignIn.getClient(requireActivity(), options)
            val signInIntent = client.signInIntent
            // request code checked in onActivityResult
            startActivityForResult(signInIntent, 2102)
        }
        // The user arrives as JSON under "key_user" written by newInstance; UserTypeToken gives
        // Gson the generic User type. A null user is serialized as "null" and parses back to null,
        // for which the sign-up listener caches a blank user.
        user = BaseRepository.gson.fromJson(requireArguments().get("key_user").toString(), UserTypeToken().type)
        // Only a non-null email is copied, so a user without one leaves the view model's current
        // email in place.
        if (user?.email != null) {
            viewModel.email.value = user?.email
        }

        view.findViewById<View>(R.id.signup_already_have_account)
            .setOnClickListener(loginClickListener)

        // The whole layout is unmasked for FullStory recording while the two credential fields are
        // masked, keeping typed email and password out of sessions.
        FS.addClass(view, "fs-unmask")
        FS.addClass(userNameView, "fs-mask")
        FS.addClass(passwordView, "fs-mask")
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the request code used when launching the Google intent; any other code is left
        // to the superclass.
        if (requestCode == 2102) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is cast directly, so attaching to a non-Activity context throws
        // ClassCastException.
        hostActivity = context as Activity
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so returning from the terms or OAuth screens records the page
        // again.
        AnalyticsTracker.trackScreen(activity, "Signup")
        AnalyticsTracker.trackPageView(activity, "Signup")
    }

    /**
     * Holds the fragment to reach termsUrl and the host activity when clicked.
     */
    private class TermsClickSpan(private val span: URLSpan, private val frag: SignupFrag) :
        ClickableSpan() {
        override fun onClick(view: View) {
            if (span.url == frag.termsUrl) {
            } else {
            }

            // Every tapped link opens TermsPrivacyFragment with its URL under terms_privacy_tab.
            val termsFrag = TermsPrivacyFragment()
            val bundle = Bundle()
            bundle.putString("terms_privacy_tab", span.url)
            termsFrag.arguments = bundle
            (frag.activity as FenraTixActivity?)!!.showFragment(termsFrag)
        }
    }

    /**
     * Subclassing TypeToken keeps User as a runtime type that Gson can parse into.
     */
    private class UserTypeToken : TypeToken<User>()

    companion object {
        @JvmStatic
        fun newInstance(user: User?): SignupFrag {
            val bundle = Bundle()
            // Gson writes the user as a JSON string under key_user, which createContentView reads
            // back with UserTypeToken.
            bundle.putString("key_user", BaseRepository.gson.toJson(user))
            val frag = SignupFrag()
            frag.arguments = bundle
            return frag
        }
    }
}
