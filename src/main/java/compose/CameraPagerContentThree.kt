/*
 * Fills all available space with black and centres a SingleActionPage in it, passing an empty
 * lambda as its only callback.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal val CameraPagerContentThree: @Composable () -> Unit = {
  Box(
    modifier = Modifier.fillMaxSize().background(Color.Black),
    contentAlignment = Alignment.Center
  ) {
    SingleActionPage({})
  }
}
