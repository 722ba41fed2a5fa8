package app.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds a composable lambda as a single shared value, so callers pass the same instance each time
 * instead of building a new one.
 */
object SocialSignInEmailScreenLambdas {
    // Content of the "Continue" button on the social sign-in e-mail screen.
    val continueButtonContent: @Composable RowScope.() -> Unit = { renderContinueButton() }
}
