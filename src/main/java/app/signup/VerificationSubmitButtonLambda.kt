/*
 * Supplies the plain Submit label used as the trusted verification screen's button content.
 */
package app.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.renderSubmitButton() {
    Text(text = "Submit")
}
