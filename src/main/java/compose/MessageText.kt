/*
 * Renders a plain message as a full-width, padded, centred text row. The layout matches
 * ErrorMessage, but the text keeps the default colour.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * A plain message row of a list, centred across the width.
 */
@Composable
fun MessageText(message: String) {
    // DrawPagedListConnection uses this row for its no-connection message.
    Text(
        text = message,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        textAlign = TextAlign.Center
    )
}
