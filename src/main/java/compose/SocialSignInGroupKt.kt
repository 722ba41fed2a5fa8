/*
 * Stacks the sign-in options in a full-width, top-aligned column: two Google sign-in buttons and
 * then the footer, separated by 4 dp gaps. The SignupViewModel is passed to the first button and
 * to the footer, but not to GoogleSignInButton.
 */
package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.fenratix.android.launch.verification.SignupViewModel

@Composable
fun SocialSignInGroup(
    modifier: GroupModifier? = null,
    viewModel: SignupViewModel,
    ) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        GoogleSignInButtonTemp(viewModel = viewModel,)
        Spacer(
            modifier = Modifier.height(4.dp)
        )
        GoogleSignInButton()
        Spacer(
            modifier = Modifier.height(4.dp)
        )
        SignInFooter(viewModel = viewModel,)
    }
}
