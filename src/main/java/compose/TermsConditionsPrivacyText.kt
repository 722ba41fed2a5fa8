/*
 * Builds the sign-up terms sentence from a formatted string resource, filling in the terms and
 * privacy page URLs from UserRepository. It then passes the sentence to HtmlText, padded and
 * spanning the full width.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import net.fenratix.android.R
import net.fenratix.android.api.UserRepository

@Composable
fun TermsConditionsPrivacyText() {
  val text = LocalContext.current.getString(
    R.string.signup_by_joining_you_agree_to_our_terms,
    UserRepository.getTermsPageUrl(),
    UserRepository.getPrivacyPageUrl()
  )
  HtmlText(
    text,
    11,
    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp)
  )
}
