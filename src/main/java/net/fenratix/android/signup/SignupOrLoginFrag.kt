/*
 * Fragment that offers login, sign-up and Facebook entry points and can animate its layout between
 * a default arrangement and a splash arrangement. createContentView inflates the layout, snapshots
 * its constraints, loads a second set of constraints from a splash layout and caches the splash
 * views. onStart wires the three buttons, and the login and sign-up paths first check
 * connectivity. showSplashScreen relies on the cached sets and views, so it can only run after
 * createContentView. Navigation casts the host to SignupActivity, so any other host makes these
 * clicks throw.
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
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.models.SplashScreenInfo
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.utils.Preconditions
import net.fenratix.android.utils.loadImage
import com.makeramen.roundedimageview.RoundedImageView

class SignupOrLoginFrag : FenraTixFragment() {
//Sign-up or Sign-in flow
    private var rootLayout: ConstraintLayout? = null
    /**
     * Snapshot of the inflated layout's own constraints, used to restore the default arrangement
     * when showSplashScreen receives null.
     */
    private var constraintSet: ConstraintSet? = null
    /**
     * Holds only constraints read from the splash layout; applying it repositions the views with
     * matching ids inside rootLayout.
     */
    private val splashConstraintSet = ConstraintSet()
    private var splashImage: ImageView? = null
    private var splashImageRound: RoundedImageView? = null
    private var splashTitle: TextView? = null
    private var splashDescription: TextView? = null
    private var splashCaseMessage: TextView? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.frag_signup_signup_or_login, container, false)
        rootLayout = v as ConstraintLayout
        constraintSet = ConstraintSet()
        // Cloned straight after inflation, so it captures the default arrangement before any
        // splash constraints are applied.
        constraintSet!!.clone(rootLayout)
        splashConstraintSet.clone(activity, R.layout.frag_signup_signup_or_login_splash)
        splashImage = rootLayout!!.findViewById<ImageView>(R.id.splash_screen_image)
        splashImageRound = rootLayout!!.findViewById<RoundedImageView>(R.id.splash_screen_image_round)
        splashTitle = rootLayout!!.findViewById<TextView>(R.id.splash_screen_title)
        splashDescription = rootLayout!!.findViewById<TextView>(R.id.splash_screen_description)
        splashCaseMessage = rootLayout!!.findViewById<TextView>(R.id.splash_screen_case_message)
        return v
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreen(activity, "Signup or Login")
    }

    override fun onStart() {
        super.onStart()

        // These views are looked up on every start, and each start replaces the listeners set by
        // the previous one.
        val alreadyHaveAnAccountButton: TextView? = rootLayout!!.findViewById<TextView>(R.id.signup_already_have_account)
        val signupForFenraTix: TextView? = rootLayout!!.findViewById<TextView>(R.id.signup_signup_for_fenratix)
        val facebookButton: TextView? = rootLayout!!.findViewById<TextView>(R.id.signup_continue_with_facebook)

        alreadyHaveAnAccountButton?.setOnClickListener { v -> openLoginScreen(v) }
        signupForFenraTix?.setOnClickListener { v -> navigateToSignup(v) }
        facebookButton?.setOnClickListener { v -> onFacebookLoginClick(v) }
    }

    private fun openLoginScreen(view: View) {
        if (showOfflineWarning()) {
            return
        }

        (activity as SignupActivity).showFragment(LoginFrag())
    }

    /**
     * Returns true after showing the error when there is no connection, and callers then stop
     * before navigating.
     */
    private fun showOfflineWarning(): Boolean {
        if (Preconditions.isOnline()) {
            return false
        }

        showError(getString(R.string.signup_signin_cannot_continue))
        return true
    }

    /**
     * Unlike login and sign-up, this path opens the OAuth screen without checking connectivity.
     */
    private fun onFacebookLoginClick(view: View) {
        (activity as SignupActivity).showFragment(OAuthWebFragment.newInstance(OAuthWebFragment.OAuthProvider.FACEBOOK))
    }

    private fun navigateToSignup(view: View) {
        if (showOfflineWarning()) {
            return
        }

        (activity as SignupActivity).startSignupFlow()
    }

    fun showSplashScreen(info: SplashScreenInfo?) {
        val networkView: ImageView? = rootLayout!!.findViewById<ImageView>(R.id.background_network_view)
        val imageView: ImageView? = rootLayout!!.findViewById<ImageView>(R.id.background_image_view)
        // Constraint and visibility changes made after beginDelayedTransition are animated over
        // 1000 ms instead of jumping.
        val transition = AutoTransition()
        transition.setDuration(1000)

        if (rootLayout != null) {
            TransitionManager.beginDelayedTransition(rootLayout!!, transition)

            // Null info restores the default constraints, shows the network background and stops
            // before touching any splash view.
            if (info == null) {
                constraintSet!!.applyTo(rootLayout)
                networkView!!.visibility = View.VISIBLE
                return
            }
            splashConstraintSet.applyTo(rootLayout)
        }
        splashTitle!!.text = info!!.title
        splashDescription!!.text = info.description
        splashTitle!!.visibility = View.VISIBLE
        // A case-type splash hides both images and shows the message, whatever isUserType says.
        // Otherwise a user-type splash uses the rounded image and any other uses the plain one.
        // The unused image is made INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        if (info.isCaseType) {
            splashImage!!.visibility = View.GONE
            splashImageRound!!.visibility = View.GONE
            splashCaseMessage!!.visibility = View.VISIBLE
        } else {
            splashCaseMessage!!.visibility = View.GONE
            if (info.isUserType) {
                splashImageRound!!.visibility = View.VISIBLE
                splashImage!!.visibility = View.INVISIBLE
                splashImageRound?.loadImage(info.getSizedImageUrl(ImageUrlSizer.CASE_THUMB))
            } else {
                splashImage!!.visibility = View.VISIBLE
                splashImageRound!!.visibility = View.INVISIBLE
                splashImage?.loadImage(info.getSizedImageUrl(ImageUrlSizer.CASE_THUMB))
            }
        }

        splashDescription!!.visibility = View.VISIBLE

        // The network background is hidden while splash content is shown and comes back only
        // through the null path.
        networkView!!.visibility = View.INVISIBLE

        // The large background image is loaded only when it differs. Otherwise
        // background_image_view keeps whatever it already shows.
        if (info.hasDistinctBgImage()) {
            imageView?.let {
                it.loadImage(info.bgImageUrlLarge)
            }
        }
    }
}
