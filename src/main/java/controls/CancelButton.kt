/*
 * Shows a close icon button at the top end corner of its area and passes taps straight to onClick.
 */
package controls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * White close (X) button in the top end corner of the full-screen media, drawn over the player.
 */
@Composable
fun cancelButton(onClick: () -> Unit, modifier: Modifier) {
    // fillMaxSize lets the Box take all the space left to it, so TopEnd alignment has room to push
    // the button into that corner.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
        IconButton(onClick = onClick) {
            Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White)
        }
    }
}
