/*
 * Lays out a row of three equal-width, square-cornered buttons that open the adjust, brightness
 * and contrast screens for the current video. Each button calls its own private helper, which
 * builds the route from a fixed screen prefix plus the URI-encoded path and does nothing when the
 * path is null.
 */
package app.adjust

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * The selection screen composes this inside its animated row while editing is on, and it holds no
 * state of its own.
 */
@Composable
fun EffectSliders(
    videoPath: String?,
    navController: NavController
) {
    // Normal effects
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // Weight 1f on each of the three buttons splits the width evenly, and zero spacing with
        // square corners makes them read as one bar.
        Button(
            onClick = { navigateAdjustEffect(videoPath, navController) },
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            shape = RoundedCornerShape(0.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF021740)
            )
        ) {
            Text("Adjust")
        }

        Button(
            onClick = { navigateBrightnessEffect(videoPath, navController) },
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            shape = RoundedCornerShape(0.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF021740)
            )
        ) {
            Text("Brightness")
        }

        Button(
            onClick = { navigateContrastEffect(videoPath, navController) },
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            shape = RoundedCornerShape(0.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF021740)
            )
        ) {
            Text("Contrast")
        }
    }
}

/**
 * Encoding keeps slashes in the path from splitting the route, so the destination receives the
 * full path as one argument.
 */
private fun navigateAdjustEffect(videoPath: String?, navController: NavController) {
    if (videoPath != null) {
        navController.navigate("adjust_effect_screen/" + Uri.encode(videoPath))
    }
}

/**
 * This has the same null check and encoding as the adjust route and differs only in the screen
 * prefix.
 */
private fun navigateBrightnessEffect(videoPath: String?, navController: NavController) {
    if (videoPath != null) {
        navController.navigate("brightness_effect_screen/" + Uri.encode(videoPath))
    }
}

/**
 * The contrast screen follows the same pattern.
 */
private fun navigateContrastEffect(videoPath: String?, navController: NavController) {
    if (videoPath != null) {
        navController.navigate("contrast_effect_screen/" + Uri.encode(videoPath))
    }
}
