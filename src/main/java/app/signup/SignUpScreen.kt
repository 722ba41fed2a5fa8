/*
 * Renders the sign-up screen and moves the user on once the view model reports a result. The
 * screen observes the view model's user-result LiveData. An ERROR status shows a dismissible
 * alert. A SUCCESS carrying a User clears the loading flag and navigates either to the root screen
 * or to profile completion, depending on whether the profile is complete; every SUCCESS then
 * resets the stored result. The scrolling page stacks a form section (credential form, alternative
 * sign-up options hidden while the form reports loading, login link, terms text) above a gradient
 * section of static copy, and a private helper draws a progress bar from the view model's loading
 * LiveData.
 */
package app.signup

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import compose.CredentialsForm
import compose.CredentialType
import compose.InfoAlert
import compose.LayoutBuilder
import compose.LoginLink
import compose.SocialSignInGroup
import compose.TermsConditionsPrivacyText
import navigation.Destination
import net.fenratix.android.R
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.launch.verification.SignupViewModel

@Composable
fun SignUpScreen(navController: NavHostController, viewModel: SignupViewModel) {
    // Changed only through the CredentialsForm callback; while true, the divider row and the
    // social sign-in group are hidden together.
    var isLoading by remember { mutableStateOf(false) }
    // Null until the LiveData emits; every check below uses safe calls, so a null result counts as
    // neither success nor error.
    val authResult by viewModel.getUserLiveDataValue().observeAsState()
    // The initial true is overwritten on the first composition by the assignment below, so the
    // alert starts hidden unless the result is already ERROR.
    val isVisibleError = remember { mutableStateOf(true) }
    val context = LocalContext.current

    // Recomputed on each recomposition of this function, so while the result stays ERROR a later
    // recomposition sets the alert visible again even after it was dismissed.
    isVisibleError.value = authResult?.result == NetworkResult.ResultStatus.ERROR

        // The effect is keyed on authResult, so its block runs once for each distinct SUCCESS
        // value and is cancelled if the result changes while it runs.
        if (authResult?.result == NetworkResult.ResultStatus.SUCCESS) {
            LaunchedEffect(authResult) {
                authResult?.let {
                    // A SUCCESS whose response is not a User skips the navigation but still
                    // reaches the reset call at the end of the effect.
                    if (it.response is User) {
                        // Writes the loading LiveData directly, which makes showProgressIndicator
                        // stop drawing the bar.
                        viewModel.getLoadingLiveData().value = false
                        // check if profile is complete

                        if (UserRepository.isProfileComplete(context, it.response)) {
                            navController.navigate(Destination.RootNavigationActivity.route)
                        } else {
                            navController.navigate(Destination.CompleteYourProfile.route)
                        }
                    }
                }
                // Runs after every SUCCESS, with or without a User, so the stored result is reset
                // once this effect has handled it.
                viewModel.resetNetworkResult()
            }
        }
    LayoutBuilder(menuClick = { }).build  {
            AnimatedVisibility(visible = isVisibleError.value) {
                // Falls back to "Unknown error" when the result has no message; the dismiss lambda
                // sets the shared visibility state to false.
                InfoAlert(isVisibleError, "Error", authResult?.message ?: "Unknown error") { isVisibleError.value = false }
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top
            ) {

                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)) {
                    showProgressIndicator(viewModel)
                    Text(
                        "Sign up for a free Clinora account",
                        modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                        style = MaterialTheme.typography.titleLarge
                    )
                    // Sign-up credentials are passed to viewModel.login, which requires
                    // LocalContext to be an Activity; the cast throws a ClassCastException
                    // otherwise.
                    CredentialsForm(
                        CredentialType.SIGN_UP,
                        { email, password -> viewModel.login(context as Activity, email, password) },
                        viewModel,
                        { isLoading = it }
                    )
                    // Alternative sign-up options are shown only while the form reports false
                    AnimatedVisibility(visible = !isLoading) {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 16.dp, bottom = 16.dp)) {
                            HorizontalDivider(Modifier.weight(1f))
                            Text("an alternative signup", modifier = Modifier.padding(16.dp))
                            HorizontalDivider(Modifier.weight(1f))
                        }
                    }
                    // Uses the same isLoading condition as the divider row above, so both appear
                    // and disappear together.
                    AnimatedVisibility(visible = !isLoading) {
                        SocialSignInGroup(viewModel = viewModel)
                    }

                    // Link text and button text share the same blue colour; only the button text
                    // is underlined.
                    LoginLink(
                        navController,
                        TextStyle(color = Color(0xFF34AFF9)),
                        Modifier.align(Alignment.CenterHorizontally),
                        buttonTextStyle = TextStyle(color = Color(0xFF34AFF9), textDecoration = TextDecoration.Underline)
                    )
        // Placed inside the form column, so the terms text follows the login link rather than the
        // gradient section.
        TermsConditionsPrivacyText()
                }
                // Second section, placed below the form because the outer Column stacks its
                // children from the top; the gradient runs vertically from the first palette
                // colour to the second.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    colorResource(R.color.fenratix_palette_case_gradient_dark_blue),
                                    colorResource(R.color.fenratix_palette_case_gradient_blue)
                                )
                            )
                        )
                        .padding(16.dp)
                ) {
                    Text(
                        "Why join Clinora?",
                        modifier = Modifier.padding(8.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge
                    )
                    // Each paragraph except the last ends with a newline, which leaves an empty
                    // line under it; only this first one has 8dp of vertical padding, the rest
                    // have none.
                    Text(
                        "Clinora is the only truly global medical community, welcoming doctors and healthcare professionals from around the world.\n",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        "From medical cases to the latest guidelines, Clinora allows you to explore, discuss and learn with colleagues in every specialty.\n",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        "We take patient privacy seriously - all cases and clinical discussions are anonymised, with in-app tools for compliant image sharing.\n",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        "We verify that all members of our network are healthcare professionals, providing a secure and trusted platform for discussion.\n",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        "Clinora will always be free for healthcare professionals. We hope you will join us in our mission to connect, share knowledge and ultimately, save lives.",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
    }

}

/**
 * Reads the loading LiveData on its own, separately from the isLoading flag that CredentialsForm
 * reports through its callback.
 */
@Composable
private fun showProgressIndicator(viewModel: SignupViewModel) {
    // observeAsState(false) treats the LiveData as false until it first emits, so no bar is shown
    // before a loading value arrives.
    if (viewModel.getLoadingLiveData().observeAsState(false).value) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}
