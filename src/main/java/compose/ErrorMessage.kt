/*
 * Renders an error string as a full-width, padded, centred text row tinted with the theme's error
 * colour.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * An error row of a list, centred across the width in the theme's error colour.
 */
@Composable
fun ErrorMessage(message: String) {
    // fillMaxWidth gives TextAlign.Center the whole row width to centre within, and the 16dp
    // padding applies inside that width.
    Text(
        text = message,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        color = MaterialTheme.colors.error,
        textAlign = TextAlign.Center
    )
}
