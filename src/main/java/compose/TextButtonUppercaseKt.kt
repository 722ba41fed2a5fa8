/*
 * Shows a text button whose label is the given text upper-cased for the current locale. It uses
 * medium-weight sans-serif at the given size with slightly widened letter spacing. Taps go to
 * onClick.
 */
package compose

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

@Composable
fun TextButtonUppercase(
    text: String,
    modifier: Modifier = Modifier.padding(4.dp),
    fontSize: TextUnit = 14.sp,
    onClick: () -> Unit
) {
    // The 4dp padding applies only when no modifier is passed. A caller's modifier replaces it
    // entirely.
    TextButton(onClick = onClick, modifier = modifier) {
        // Upper-cases using the current locale, so results can differ by locale (for example,
        // Turkish dotted i).
        val upperText = text.toUpperCase(Locale.current)
        // letterSpacing of 0.1.em scales with fontSize. At the default 14sp it is 1.4sp.
        Text(
            text = upperText,
            fontSize = fontSize,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.1.em
        )
    }
}
