/*
 * Draws a full-width, 8dp-padded outlined button with the label on the left and a drawable icon at
 * the right end, both in one colour.
 */
package compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Full-width outlined button: the text in the given colour and size, followed by the icon.
 */
@Composable
fun OutlinedButtonWithIcon(
    text: String,
    @DrawableRes icon: Int,
    contentDescription: String,
    fontSize: TextUnit,
    color: Color,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)
    ) {
        // weight(1f) gives the text all the space the icon leaves, which pushes the icon to the
        // far end. Long text wraps instead of overlapping the icon.
        Text(text, Modifier.weight(1f), color = color, fontSize = fontSize)
        // icon must be a drawable resource id. painterResource loads it, and tint recolours it to
        // match the text.
        Icon(painterResource(icon), contentDescription, tint = color)
    }
}
