/*
 * Wraps Compose content in MaterialTheme with one of two fixed colour schemes built from the
 * palette constants. Neither theme follows the system dark mode; callers choose the look by
 * calling AppTheme or MDTheme.
 */
package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val AppColorScheme = lightColorScheme(
    primary = PrimaryColor,
    secondary = AccentColor,
)

private val MDColorScheme = darkColorScheme(
    primary = DarkPrimary,
    secondary = Jade,
)

/**
 * Material 3 theme of the Compose screens, in the app's navy and jade.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColorScheme, content = content)
}

/**
 * Dark Material 3 theme of the media editing screens.
 */
@Composable
fun MDTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = MDColorScheme, content = content)
}
