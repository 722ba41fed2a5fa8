/*
 * Shows a half-width Google sign-in image that starts Google's sign-in flow when tapped. Each tap
 * builds sign-in options that ask for a server auth code, an ID token and the email address on top
 * of the default sign-in. It then gets a sign-in client for the current activity and launches the
 * sign-in intent for a result. Nothing is returned here: the outcome goes to the hosting activity.
 */
package compose

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import net.fenratix.android.R

@Composable
fun GoogleSignInButton() {
    // The cast fails during composition if there is no current activity or if it is not a
    // FragmentActivity.
    val context = LocalActivity.current as FragmentActivity
    Image(
        painter = painterResource(R.drawable.google_btn),
        contentDescription = "Google sign-in button",
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxWidth(0.50f)
            .background(Color.Transparent)
            .padding(0.dp)
            .clickable {
                // The options and the client are built anew on every tap, not once per
                // composition.
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build()
                val gsc = GoogleSignIn.getClient(context, gso)
                val signInIntent = gsc.signInIntent
                // The result is delivered to the hosting activity's onActivityResult under request
                // code 2102, so the handler there must check for the same number.
                ActivityCompat.startActivityForResult(context, signInIntent, 2102, null)
            }
    )
}
