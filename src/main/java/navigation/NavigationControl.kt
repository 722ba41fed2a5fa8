/*
 * Runs the sign-up and verification flow as a Compose navigation graph inside the given activity,
 * then hands off to RootNavigationActivity. launchScreen picks a start destination from token
 * state, the current user's email fields and two intent flags, and routes destination strings from
 * the view model's LiveData into the NavController. Every destination clears keyboard focus before
 * drawing its screen. The RootNavigationActivity destination builds an intent carrying remapped
 * deep-link extras and, for image or video shares, the share action and type, then starts it in a
 * fresh task.
 */
package navigation

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.Observer
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.keys.ExtraKeys
import app.signup.CompleteYourProfileScreen
import app.signup.RootScreen
import app.signup.SignUpScreen
import app.signup.SocialSignInEmailScreen
import app.signup.ThirdPartyLoginScreen
import app.signup.VerificationScreenTrusted
import app.signup.VerificationScreenUntrusted
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.models.SplashScreenInfo
import net.fenratix.android.launch.verification.VerificationViewModel
import browser.BrowserLauncher
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.isNotEmpty

@Composable
fun HideKeyboard() {
    // Drops focus from whatever holds it, so a focused text field loses focus and its soft
    // keyboard goes away; it runs on every composition of the caller.
    LocalFocusManager.current.clearFocus()
}

fun prepareDeepLinkBundle(bundle: Bundle?): Bundle? {
    // Pass-through: the same bundle object comes back, modified in place.
    return copyNavigationExtras(bundle)
}

private fun putStringIfNotBlank(bundle: Bundle?, key: String, value: String?) {
    // Nothing is written when the bundle is null or the value fails isNotEmpty, so any existing
    // entry under the key stays as it was.
    if (isNotEmpty(value) && bundle != null) bundle.putString(key, value)
}

/**
 * Copies raw extras onto the ExtraKeys names, preferring screen_id over screen and section_id over
 * area. Example: screen_id absent and screen = "feed" gives screenKey = "feed". A screen_id that
 * is present but fails isNotEmpty still wins the elvis, so neither value is written.
 */
private fun copyNavigationExtras(bundle: Bundle?): Bundle? {
    val area = bundle?.getString("area")
    val screen = bundle?.getString("screen")
    val resource = bundle?.getString("resource")
    val screenId = bundle?.getString("screen_id")
    val sectionId = bundle?.getString("section_id")
    putStringIfNotBlank(bundle, ExtraKeys.resourceKey, resource)
    putStringIfNotBlank(bundle, ExtraKeys.screenKey, screenId ?: screen)
    putStringIfNotBlank(bundle, ExtraKeys.sectionKey, sectionId ?: area)
    putStringIfNotBlank(bundle, ExtraKeys.pushNotificationIdKey, bundle?.getString("push_id"))
    return bundle
}

fun launchScreen(
    activity: ComponentActivity,
    viewModel: VerificationViewModel,
    splashScreenInfo: SplashScreenInfo?
) {
    Logger.log("launchScreen called in NavigationControl")
    activity.setContent {
        val navController = rememberNavController()

        // Keyed on navController, so recompositions reuse one Observer instance; LiveData ignores
        // a repeat observe with the same observer and owner, so observers don't pile up.
        val navigationObserver = remember(navController) {
            Observer<String> { destination -> navController.navigate(destination) }
        }
        // Bound to the activity lifecycle, so the observer is removed when the activity is
        // destroyed.
        viewModel.getNavigationLiveData().observe(activity, navigationObserver)

        // Valid token with either email set goes to CompleteYourProfile; a valid token with
        // neither goes to SocialSignInEmailScreen. Without a token, either intent flag leads to
        // Login, and otherwise the flow starts at Start.
        val startDestination = if (viewModel.hasValidToken()) {
            val user = viewModel.getCurrentUserObject()
            val hasEmail = !user.email.isNullOrBlank()
            val hasProfessionalEmail = !user.professionalEmail.isNullOrBlank()
            if (hasEmail || hasProfessionalEmail) {
                Destination.CompleteYourProfile.route()
            } else {
                Destination.SocialSignInEmailScreen.route()
            }
        } else {
            val jumpToCredentials = activity.intent.getBooleanExtra("JUMP_TO_THE_SIGNUP_SCREEN", false)
            val jumpToSignup = activity.intent.getBooleanExtra("JUMP_TO_OLD_SIGNUP_SCREEN", false)
            if (jumpToCredentials) Destination.Login.route()
            else if (jumpToSignup) Destination.Login.route()
            else Destination.Start.route()
        }

        NavHost(navController, startDestination, builder = {
            
            composable(Destination.Start.route()) {
                HideKeyboard()
                RootScreen(navController, viewModel, splashScreenInfo)
            }
            composable(Destination.Login.route()) {
                HideKeyboard()
                SignUpScreen(navController, viewModel)
            }
            composable(Destination.ThirdPartyLogin.route()) {
                HideKeyboard()
                // Requires the activity to implement BrowserLauncher, otherwise the cast throws
                // ClassCastException.
                ThirdPartyLoginScreen(activity as BrowserLauncher, navController, viewModel)
            }
            composable(Destination.SocialSignInEmailScreen.route()) {
                HideKeyboard()
                SocialSignInEmailScreen(navController, viewModel)
            }
            composable(Destination.CompleteYourProfile.route()) {
                HideKeyboard()
                // Runs on each composition of this destination, before the profile screen draws.
                viewModel.syncProfileState()
                CompleteYourProfileScreen(navController, viewModel)
            }
            composable(Destination.VerificationScreenUntrusted.route()) {
                HideKeyboard()
                VerificationScreenUntrusted(navController, viewModel)
            }
            composable(Destination.VerificationScreenTrusted.route()) {
                HideKeyboard()
                VerificationScreenTrusted(navController, viewModel)
            }
            composable(Destination.CameraScreen.route()) {
                HideKeyboard()
                // The camera route shows the trusted verification screen.
                VerificationScreenTrusted(navController, viewModel)
            }
            composable(Destination.RootNavigationActivity.route()) {
                HideKeyboard()
                val targetActivity = RootNavigationActivity::class.java
                val rootActivityIntent = Intent(activity, targetActivity)

                // The intent that launched this activity is the source of deep-link extras and any
                // share action.
                val previousIntent = activity.intent
                val bundle = previousIntent.extras
                if (bundle != null) {
                    val deepLinkBundle = prepareDeepLinkBundle(bundle)
                    if (deepLinkBundle != null) {
                        rootActivityIntent.putExtras(deepLinkBundle)
                    }
                }
                if (Intent.ACTION_SEND == previousIntent.action || Intent.ACTION_SEND_MULTIPLE == previousIntent.action) {
                    if (previousIntent.type != null && (previousIntent.type!!.startsWith("image/") || previousIntent.type!!.startsWith("video/") || previousIntent.type == "*/*")) {
                        rootActivityIntent.setAction(previousIntent.action)
                        rootActivityIntent.setType(previousIntent.type)
                    }
                }
                // NEW_TASK with CLEAR_TASK removes the current task, so Back cannot return to the
                // sign-up screens.
                rootActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // A full-screen logo on the primary color stays visible until the root activity
                // takes over.
                Box(
                    modifier = Modifier.fillMaxSize().background(colorResource(R.color.fenratix_color_primary)),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.medshrlogo_imagefilled),
                        contentDescription = "Signup complete"
                    )
                }
                // Keyed on activity, so the launch happens once per entry into this destination
                // rather than on every recomposition. startActivity runs on a separate thread.
                LaunchedEffect(activity) {
                    val runnable = Runnable { activity.startActivity(rootActivityIntent) }
                    Thread(runnable).start()
                }
            }
        })
    }
}
