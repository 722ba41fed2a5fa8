package app.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds the content lambda of the submit button as one shared value for every caller.
 */
object VerificationScreenTrustedLambdas {
    // Content of the "Submit" button on the trusted verification screen.
    val submitButtonContent: @Composable RowScope.() -> Unit = { renderSubmitButton() }
}
