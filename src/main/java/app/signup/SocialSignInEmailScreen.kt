/*
 * Collects a workplace email after social sign-in, checks its format as the user types, and
 * submits it through the shared SignupViewModel. The screen watches the view model's user
 * LiveData, and when a successful result carries a User it clears the loading flag and navigates
 * either to the root destination or to profile completion, depending on whether the profile is
 * complete. The back button never simply leaves this screen: it opens a delete-account
 * confirmation, and confirming it deletes the account and returns to the "login" route.
 */
package app.signup

import android.content.Context
import android.util.Patterns
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import navigation.Destination as NavigationRoutes
import compose.LayoutBuilder
import compose.FenraTixTextField
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.launch.verification.SignupViewModel
import net.fenratix.android.utils.MessageDialogs

@Composable
fun SocialSignInEmailScreen(navController: NavHostController, viewModel: SignupViewModel) {
    var email by remember { mutableStateOf("") }
    var isValid by remember { mutableStateOf(false) }
    val enabled = isValid && email.isNotEmpty()
    // This is null until the LiveData emits, and each new emission triggers a recomposition that
    // re-runs the status check below.
    val response by viewModel.getUserLiveDataValue().observeAsState()
    val activity = LocalContext.current
    if (response?.result == NetworkResult.ResultStatus.SUCCESS) {
        // Keyed on response, so navigation runs once per new response value rather than on every
        // recomposition while the status stays SUCCESS.
        LaunchedEffect(response) {
            val data = response?.response
            if (data is User) {
                // The loading flag is cleared only when the payload is a User. Any other
                // successful payload leaves it unchanged.
                viewModel.getLoadingLiveData().value = false
                if (UserRepository.isProfileComplete(activity, data)) {
                    navController.navigate(NavigationRoutes.RootNavigationActivity.route)
                } else {
                    navController.navigate(NavigationRoutes.CompleteYourProfile.route)
                }
            }
            // This runs whether or not the payload was a User, so every successful result is
            // handled only once.
            viewModel.resetNetworkResult()
        }
    }

    val onDeleteAccountClick = {
        showDeleteAccountDialog(activity, navController, viewModel)
    }

    // Back presses are always intercepted while this screen is composed and go to the
    // delete-account dialog instead of popping the screen.
    BackHandler(enabled = true, onDeleteAccountClick)

    LayoutBuilder()
        .topBarLogoWithoutMenu(navigationOnClick = {})
        .build {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp)
                ) {
                    Text(
                        "Enter your workplace email",
                        modifier = Modifier.padding(8.dp),
                        style = MaterialTheme.typography.bodyLarge
                    )

                    FenraTixTextField(
                        hint = "Workplace email address",
                        value = email,
                        onValueChange = {
                            email = it
                            // An empty field is not flagged as invalid
                            isValid = email.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(it).matches()
                        },
                        valid = isValid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                    )

                    // Fully qualified so the unscoped overload is used instead of ColumnScope.AnimatedVisibility
                    androidx.compose.animation.AnimatedVisibility(visible = enabled) {
                        Button(
                            onClick = {
                                viewModel.submitEmail(activity, email)
                                viewModel.resetNetworkResult()
                                viewModel.setSearchTerm("")
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(0.dp, 8.dp),
                            enabled = enabled
                        ) {
                            Text("Submit")
                        }
                    }
                }
            }
        }
}

/**
 * Choosing "No" runs an empty callback, which closes the dialog and leaves the user on this
 * screen.
 */
private fun showDeleteAccountDialog(
    activity: Context,
    navController: NavHostController,
    viewModel: SignupViewModel
) {
    // Show confirmation dialog
    MessageDialogs.showConfirmDialog(
        context = activity,
        title = "Delete account?",
        message = "Are you sure you want to delete your account? This action is permanent.",
        positiveFunction = { deleteAccountAndNavigate(viewModel, activity, navController) },
        negativeFunction = { },
        positiveText = "Yes",
        negativeText = "No"
    )
}

// Function to delete the user account and navigate
private fun deleteAccountAndNavigate(
    viewModel: SignupViewModel,
    activity: Context,
    navController: NavHostController
) {
    // Navigation starts as soon as this call returns. Nothing here waits for or checks the result
    // of the deletion.
    viewModel.deleteAccount(activity)
    // popBackStack returns false when no "login" entry is on the back stack, so the route is
    // navigated to fresh instead; when it is found, everything above it is removed without
    // saving state, leaving it on top.
    if (!navController.popBackStack(route = "login", inclusive = false, saveState = false)) {
        navController.navigate(route = "login")
    }
}
