/*
 * Forwards the activity, the view model and the possibly null splash info unchanged to
 * launchScreen.
 */
package navigation

import androidx.activity.ComponentActivity
import net.fenratix.android.api.models.SplashScreenInfo
import net.fenratix.android.launch.verification.VerificationViewModel

/**
 * Opens the Compose sign-up flow in the given activity.
 */
object SignupNavigator {

    fun launch(activity: ComponentActivity, viewModel: VerificationViewModel, splashScreenInfo: SplashScreenInfo?) {
        launchScreen(activity, viewModel, splashScreenInfo)
    }
}
