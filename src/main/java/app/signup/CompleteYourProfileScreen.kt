/*
 * Shows the profile-completion step of signup. It observes the view model's user result, shows an
 * error alert while that result's status is ERROR, and hosts the signup wizard with a lambda that
 * calls the view model's navigateToVerification. A system back press is intercepted and opens a
 * delete-account confirmation. Answering Yes deletes the account, then returns to the "login"
 * route: it pops back to that route when it is on the back stack and navigates to it otherwise.
 */
package app.signup

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import compose.InfoAlert
import compose.LayoutBuilder
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.launch.verification.VerificationViewModel
import net.fenratix.android.utils.MessageDialogs
import app.camera.CameraButtonRequestResult
import app.camera.SignupWizard

@Composable
fun CompleteYourProfileScreen(navController: NavHostController, viewModel: VerificationViewModel) {
    val profileResult by viewModel.getUserLiveDataValue().observeAsState()
    val currentContext = LocalContext.current

    var showError = remember { mutableStateOf(true) }
    // Recomputed on every recomposition from the latest result, so it is true only while the
    // status is ERROR; a null result (nothing loaded yet) gives false.
    showError.value = (profileResult?.result == NetworkResult.ResultStatus.ERROR)

    BackHandler(enabled = true) {
        showDeleteAccountConfirmation(
            currentContext,
            navController,
            viewModel
        )
    }
    // The top bar's back action casts the context to Activity, so this screen must be hosted in an
    // activity; any other context makes the cast throw.
    LayoutBuilder().topBarLogoWithoutMenu { goBack(currentContext) }.build { navigator ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {

            AnimatedVisibility(showError.value) {
                val msg = profileResult?.message ?: "Unknown error"
                // The alert gets the same state object that drives AnimatedVisibility, and its
                // click handler sets that state to false to hide the alert.
                InfoAlert(
                    visibilityState = showError,
                    title = "Error",
                    message = msg,
                    onClick = { dismissError(showError) })
            }

            SignupWizard(viewModel, { CameraButtonRequestResult(null, false) }, { viewModel.navigateToVerification() })
        }
    }
}

private fun dismissError(currentState: MutableState<Boolean>) {
    currentState.value = false
}

private fun goBack(currentContext: Context) {
    (currentContext as Activity).onBackPressed()
}

/**
 * Show an alert message dialog and delete the account.
 */
private fun showDeleteAccountConfirmation(
    currentContext: Context,
    navController: NavHostController,
    viewModel: VerificationViewModel
) {
    MessageDialogs.showConfirmDialog(
        context = currentContext,
        title = "Delete account?",
        message = "Are you sure you want to delete your account? This action is permanent.",
        positiveFunction = { deleteAccountAndLogout(viewModel, currentContext, navController) },
        negativeFunction = { doNothing() },
        positiveText = "Yes",
        negativeText = "No"
    )
}

private fun doNothing() {}

private fun deleteAccountAndLogout(
    viewModel: VerificationViewModel,
    currentContext: Context,
    navController: NavHostController
) {
    viewModel.deleteAccount(currentContext)
    // The false arguments keep "login" on the stack and save no state. The call returns false when
    // "login" is not on the back stack, and only then is it pushed as a new destination.
    val poppedToLogin = navController.popBackStack("login", false, false)
    if (!poppedToLogin)
        navController.navigate("login")

}
