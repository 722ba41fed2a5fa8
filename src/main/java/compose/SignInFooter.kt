/*
 * Shows a fixed, centred caption under the social sign-in buttons that tells the user which Google
 * account to use.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.fenratix.android.launch.verification.SignupViewModel

/**
 * Note under the social sign-in buttons.
 */
@Composable
fun SignInFooter(viewModel: SignupViewModel) {
    // The text is a hard-coded English literal, not a string resource, so it is not localised.
    Text(
        text = "Use the Google account of your workplace email address.",
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        style = MaterialTheme.typography.caption,
        textAlign = TextAlign.Center
    )
}
