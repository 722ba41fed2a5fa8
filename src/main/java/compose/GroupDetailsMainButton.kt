/*
 * Draws a full-width, 54 dp tall Material button with square corners and a text label. Its text
 * color, font size and background default to theme values, and callers can override each of them.
 */
package compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import theme.ButtonBackgroundColor
import theme.ButtonTextColor

@Composable
fun GroupDetailsMainButton(
    text: String,
    fontSize: TextUnit = 18.sp,
    textColor: Color = ButtonTextColor,
    backgroundColor: Color = ButtonBackgroundColor,
    modifier: Modifier = Modifier,
    onClick:()-> Unit
) {
    // The caller's modifier comes first, so the full width and fixed height are always added after
    // it. Only the background color is overridden; the other button colors keep the Material
    // defaults.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor
        )
    ) {
        Text(text, color = textColor, fontSize = fontSize)
    }
}
