/*
 * Draws a full-width outlined button that starts Google sign-in from the hosting activity. Besides
 * the default sign-in data, it requests the account's email address. The result goes to the
 * activity's activity-result handling, not back into this composable.
 */
package compose

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import net.fenratix.android.R
import net.fenratix.android.launch.verification.SignupViewModel

/**
 * Text button variant of GoogleSignInButton: starts the same Google sign-in, whose result comes
 * back to the activity under request code 2102.
 */
@Composable
fun GoogleSignInButtonTemp(viewModel: SignupViewModel) {
    // Throws a ClassCastException if the hosting activity is not a FragmentActivity.
    val activity = LocalActivity.current as FragmentActivity
    // The options and client are built anew on every tap. The activity must match request code
    // 2102 to pick out the sign-in result.
    OutlinedButton(
        onClick = {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
            val signInIntent = GoogleSignIn.getClient(activity, gso).signInIntent
            ActivityCompat.startActivityForResult(activity, signInIntent, 2102, null)
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        // The label comes from the signup_with_google string resource.
        Text(stringResource(R.string.signup_with_google))
    }
}
