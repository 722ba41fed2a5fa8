/*
 * Shows the given painter as an image with a fixed accessibility description, sized and placed by
 * the caller's modifier.
 */
package app.camera

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun Logo(
    painterResource: Painter, modifier: Modifier = Modifier
) {
    Image(
        painter = painterResource,
        contentDescription = "Acme Logo",
        modifier = modifier
    )
}
