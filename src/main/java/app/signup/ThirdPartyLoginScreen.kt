/*
 * Starts a third-party OAuth sign-in by building an authorization URL from the base URL and the
 * view model's OAuth provider path, then opening it once through the BrowserLauncher when the
 * screen is first composed. The URL carries fixed client_id, redirect_uri and response_type
 * values, a random state saved to the encrypted auth data store, the device id as client_token
 * and, when one is stored, a prepared profile token. When no Custom Tabs browser is found or
 * launching throws, the error is logged and a toast is shown. A back press asks whether to delete
 * the account and, on Yes, returns to the "login" route.
 */
package app.signup

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.browser.customtabs.CustomTabsClient
import androidx.navigation.NavHostController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.camera.rememberWebViewNavigator
import app.camera.rememberWebViewState
import compose.LayoutBuilder
import browser.BrowserLauncher
import java.util.UUID
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.DeviceIdentifier
import net.fenratix.android.datastore.encryption.EncryptedAuthDataStore
import net.fenratix.android.launch.verification.VerificationViewModel
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.MessageDialogs
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@Composable
fun ThirdPartyLoginScreen(
    chromeTabsActivity: BrowserLauncher,
    navController: NavHostController,
    viewModel: VerificationViewModel
) {
    val currentContext = LocalContext.current
    LayoutBuilder().topBarTitle("").fullscreen().build { navigator ->
        val urlStr = constructSocialSignInRequestUrl(viewModel)
        val webViewState = rememberWebViewState(url = urlStr)
        val webViewNavigator = rememberWebViewNavigator()
        LaunchedEffect(Unit) {
            // With an empty package list this returns a package only when the default browser
            // supports Custom Tabs, and null otherwise.
            val customTabsPackage = CustomTabsClient.getPackageName(currentContext, emptyList())
            if (customTabsPackage == null) {
                Logger.info("The default browser DOES NOT support custom tabs")
                MessageDialogs.showLongToast(currentContext, "Error: unable to launch browser")
            } else {
                Logger.info("The default browser DOES support custom tabs")
                try {
                    Logger.debug("Launching custom tabs")
                    chromeTabsActivity.launchBrowser(urlStr)
                } catch (e: Exception) {
                    // Any exception from the launch is recorded in Crashlytics and the log, then
                    // reported to the user in a toast; it is not rethrown.
                    FirebaseCrashlytics.getInstance().log("Error: unable to launch browser: " + e.message)
                    Logger.error("Error: unable to launch browser", e)
                    MessageDialogs.showLongToast(currentContext, "Error: unable to launch browser")
                }
            }
        }
    }
    BackHandler(enabled = true) {
        showDeleteAccountConfirmation( currentContext, navController, viewModel )
    }
}

private fun doNothing() {}

private fun deleteAccountAndLogout(
    viewModel: VerificationViewModel,
    currentContext: Context,
    navController: NavHostController
) {
    viewModel.deleteAccount(currentContext)
    // Pops back to the "login" destination, keeping it; when it is not on the back stack,
    // navigates to it instead.
    val poppedToLogin = navController.popBackStack("login", false, false)
    if (!poppedToLogin)
        navController.navigate("login")

}

@Composable
private fun constructSocialSignInRequestUrl(viewModel: VerificationViewModel): String {
    // If the joined string does not parse as an http or https URL, the builder is null and every
    // safe-call parameter addition below is skipped.
    val url = (BaseRepository.getDefaultBaseUrl() + viewModel.getOAuthProvider()?.path).toHttpUrlOrNull()?.newBuilder()
    url?.addQueryParameter("client_id", "ms_android")
    url?.addQueryParameter("redirect_uri", "fenratix://authcomplete")
    // The random state value is made once for this screen and kept, so that the redirect can be
    // checked against the value that was sent.
    val state = remember {
        // The store write sits inside remember, so it runs once per screen instance; a new
        // instance generates and stores a new value.
        UUID.randomUUID().toString().also { EncryptedAuthDataStore.getInstance(App.getContext()).setOauthAuthState(it) }
    }
    url?.addQueryParameter("state", state)
    url?.addQueryParameter("response_type","code")

    val clientToken = DeviceIdentifier.getDeviceId()
    url?.addQueryParameter("client_token", clientToken)

    // Read synchronously on each call; the profile_token parameter is added only when a token is
    // stored.
    val profileToken = EncryptedAuthDataStore.getInstance(  App.getContext() ).getPreparedTokenBlocking()
    if (profileToken != null) {
        url?.addQueryParameter("profile_token", profileToken)
    }
    return url?.build().toString()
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
