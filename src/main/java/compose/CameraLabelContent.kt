/*
 * Draws a 40dp black camera icon, with "Camera" as its content description, for use as a
 * composable label.
 */
package compose

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val CameraLabelContent: @Composable () -> Unit = {
  Icon(Icons.Default.Camera, "Camera", Modifier.size(40.dp), Color.Black)
}
