/*
 * Supplies the Continue label, padded 8dp, as row content for the social sign-in e-mail screen's
 * button.
 */
package app.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.renderContinueButton() {
    Text(text = "Continue", modifier = Modifier.padding(8.dp))
}
