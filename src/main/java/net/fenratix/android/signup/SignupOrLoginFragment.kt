/*
 * Shows the screen where a user picks login, signup or Facebook sign-in, and sends each choice to
 * the hosting SignupActivity. It can also animate its layout between the constraints it was
 * inflated with and those of a separate splash layout. createContentView must run first, because
 * it fills in the root layout, the cached views and both constraint sets that showSplashInfo and
 * onStart dereference with !!. The hosting activity must be a SignupActivity, or the casts in the
 * click handlers throw.
 */
package net.fenratix.android.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.models.SplashScreenInfo
import net.fenratix.android.global.AppBaseFragment
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.loadImage
import com.makeramen.roundedimageview.RoundedImageView

class SignupOrLoginFragment : AppBaseFragment() {

    /**
     * Set once in createContentView; every later use asserts it is non-null.
     */
    private var rootLayout: ConstraintLayout? = null
    /**
     * A snapshot of the constraints the layout had when it was inflated; showSplashInfo reapplies
     * it when there is no splash info.
     */
    private var constraintSet: ConstraintSet? = null

    private var splashImage: ImageView? = null
    private var splashImageRound: RoundedImageView? = null
    private var splashTitle: TextView? = null
    private var splashDescription: TextView? = null
    private var splashCaseMessage: TextView? = null

    /**
     * Filled from the splash layout resource, and applied to rootLayout by matching view ids
     * whenever splash info is shown.
     */
    private val splashConstraints = ConstraintSet()

    /**
     * The View parameter lets this method serve as a View.OnClickListener through the function
     * reference set up in onStart.
     */
    private fun openSignupForm(@Suppress("UNUSED_PARAMETER") theView: View) {
        // When offline, an error is shown and the activity does not change.
        if (showErrorIfOffline()) return

        (activity as SignupActivity).showSignupForm()
    }

    /**
     * No offline check runs here, unlike the login and signup handlers; the OAuth web fragment is
     * shown directly.
     */
    private fun openFacebookLogin(@Suppress("UNUSED_PARAMETER") theView: View) {
        (activity as SignupActivity).showFragment(OAuthWebFragment.newInstance(OAuthWebFragment.OAuthProvider.FACEBOOK))
    }

    /**
     * Returns true only after the error is shown, so callers can return at once.
     */
    private fun showErrorIfOffline(): Boolean {
        return if (!Logger.isOnline()) {
            showError(getString(R.string.signup_signin_cannot_continue))
            true
        } else false
    }


    private fun openLoginForm(@Suppress("UNUSED_PARAMETER") theView: View) {
        if (showErrorIfOffline()) return

        (activity as SignupActivity).showFragment(LoginFrag())
    }

    /**
     * Null info restores the original constraints and shows the network background; non-null info
     * applies the splash constraints and fills the views. AutoTransition animates either change
     * over 1000 ms.
     */
    fun showSplashInfo(splashScreenInfo: SplashScreenInfo?) {
        val bgNetworkImage: ImageView? = rootLayout!!.findViewById(R.id.background_network_view)
        val bgImage: ImageView? = rootLayout!!.findViewById(R.id.background_image_view)
        val transition = AutoTransition()
        transition.duration = 1000
        rootLayout?.run {
            // beginDelayedTransition captures the current state, so it must come before applyTo
            // for the change to be animated.
            TransitionManager.beginDelayedTransition(this, transition)
            if (splashScreenInfo == null) {
                constraintSet!!.applyTo(this)
                bgNetworkImage!!.visibility = View.VISIBLE
                // run is inline, so this return leaves showSplashInfo itself, and none of the view
                // updates below run for null.
                return
            } else {
                splashConstraints.applyTo(this)
            }
        }

        // splashScreenInfo is known to be non-null here, because the null case returned above.
        splashTitle!!.text = splashScreenInfo!!.title
        splashDescription!!.text = splashScreenInfo.description
        splashTitle!!.visibility = View.VISIBLE

        // Case type hides both images with GONE, so they take no space. Otherwise the unused image
        // is set INVISIBLE and still keeps its space in the layout.
        if (splashScreenInfo.isCaseType) {
            splashImage!!.visibility = View.GONE
            splashImageRound!!.visibility = View.GONE
            splashCaseMessage!!.visibility = View.VISIBLE
        } else {
            splashCaseMessage!!.visibility = View.GONE
            if (splashScreenInfo.isUserType) {
                splashImageRound!!.visibility = View.VISIBLE
                splashImage!!.visibility = View.INVISIBLE
                splashImageRound?.run { loadImage(this, splashScreenInfo.getSizedImageUrl(ImageUrlSizer.CASE_THUMB)) }

            } else {
                splashImage!!.visibility = View.VISIBLE
                splashImageRound!!.visibility = View.INVISIBLE
                splashImage?.run { loadImage(this, splashScreenInfo.getSizedImageUrl(ImageUrlSizer.CASE_THUMB)) }

            }
        }
        splashDescription!!.visibility = View.VISIBLE

        // Hidden whenever splash info is shown; only the null path shows it again.
        bgNetworkImage!!.visibility = View.INVISIBLE

        // When there is no distinct background image, bgImage keeps whatever it already shows.
        if (splashScreenInfo.hasDistinctBgImage()) {
            bgImage?.run { loadImage(this, splashScreenInfo.bgImageUrlLarge) }
        }

    }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
        val theView = inflater.inflate(R.layout.frag_signup_signup_or_login, container, false)
        // Assumes the layout's root view is a ConstraintLayout; anything else throws here.
        rootLayout = theView as ConstraintLayout
        constraintSet = ConstraintSet() //Constraint set used to reset layout to original state
        // Cloned before showSplashInfo can change any constraint, so it holds the inflated state.
        constraintSet!!.clone(rootLayout)
        // Reads the constraints from the layout resource, using the activity as context, without
        // adding that layout to the screen.
        splashConstraints.clone(activity, R.layout.frag_signup_signup_or_login_splash)

        splashImage = rootLayout!!.findViewById(R.id.splash_screen_image)
        splashImageRound = rootLayout!!.findViewById(R.id.splash_screen_image_round)
        splashTitle = rootLayout!!.findViewById(R.id.splash_screen_title)
        splashDescription = rootLayout!!.findViewById(R.id.splash_screen_description)
        splashCaseMessage = rootLayout!!.findViewById(R.id.splash_screen_case_message)
        return theView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this fragment logs the screen again.
        AnalyticsTracker.logScreen(activity, "Signup or Login")
    }

    override fun onStart() {
        super.onStart()
        // Lookups and listeners run on every start, and each start replaces the previous
        // listeners. If a view is missing, ?. skips its listener.
        val alreadyHaveAccount: TextView? = rootLayout!!.findViewById(R.id.signup_already_have_account)
        val signupButton: TextView? = rootLayout!!.findViewById(R.id.signup_signup_for_fenratix)
        val continueWithFacebook: TextView? = rootLayout!!.findViewById(R.id.signup_continue_with_facebook)

        alreadyHaveAccount?.setOnClickListener(::openLoginForm)
        signupButton?.setOnClickListener(::openSignupForm)
        continueWithFacebook?.setOnClickListener(::openFacebookLogin)
    }
}
