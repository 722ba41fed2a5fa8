/*
 * Shows a one-line prompt in a Row: a plain lead-in text followed by an underlined, clickable "Log
 * in". Tapping the link starts the activity built by SignupActivity.newIntent(), using the Context
 * captured during composition.
 */
package compose

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController

import net.fenratix.android.signup.SignupActivity

@Composable
fun LoginLink(
  navController: NavController,
  textStyle: TextStyle = TextStyle(),
  modifier: Modifier = Modifier,
  textModifier: Modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
  buttonTextStyle: TextStyle = TextStyle(textDecoration = TextDecoration.Underline),
  buttonModifier: Modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp)
) {
  // This is read here because a CompositionLocal can only be read during composition, not inside
  // the onClick callback that later uses the Context.
  val context = LocalContext.current
  Row(modifier = modifier) {
    // By default both texts get the same 16dp vertical padding, which keeps them aligned in the
    // Row unless a caller overrides only one of the modifiers.
    Text("Already have an account? ", modifier = textModifier, style = textStyle)
    // The tapped character offset that ClickableText reports is ignored, so a tap anywhere on "Log
    // in" starts the activity.
    ClickableText(
      text = AnnotatedString("Log in"),
      modifier = buttonModifier,
      style = buttonTextStyle,
      onClick = { ContextCompat.startActivity(context, SignupActivity.newIntent(), null) }
    )
  }
}
