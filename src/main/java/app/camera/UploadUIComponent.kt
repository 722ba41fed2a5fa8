/*
 * Draws one upload row as a Compose card: a file icon, the filename on a single ellipsized line, a
 * thin progress bar, and a trailing icon button. The status value picks the bar's color, the
 * trailing icon, and whether the bar is a fixed empty bar or an animated indeterminate one. The
 * composable keeps no state of its own, so the caller must pass a new status to change what is
 * drawn. Tapping the trailing button does nothing here except call onClick.
 */
package app.camera

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import net.fenratix.android.R
import net.fenratix.android.launch.verification.UploadStatus

/**
 * Both when expressions over status are used as values and have no else branch, so adding another
 * UploadStatus value stops this function compiling until both are extended.
 */
@Composable
fun UploadUIComponent(
    filename: String,
    status: UploadStatus,
    flag: Boolean,
    onClick: () -> Unit
) {
    // Progress bar color for each upload status
    val backgroundColor = when (status) {
        // Blue only ever tints the empty bar drawn for NOT_STARTED, since that is the one status
        // given a determinate bar.
        UploadStatus.NOT_STARTED -> Color.Blue
        // IN_PROGRESS, COMPLETE and ERROR all reach the indeterminate bar below, so green and red
        // tint a bar that keeps animating after the upload ends.
        UploadStatus.IN_PROGRESS -> Color.Yellow
        UploadStatus.COMPLETE -> Color.Green
        UploadStatus.ERROR -> Color.Red
    }

    // Create the main component
    Surface(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp)) // Clip the Surface to a rounded rectangle
            .border(2.dp, colorResource(id = R.color.fenratix_color_semi_transparent_light_blue), RoundedCornerShape(4.dp)), // Set border
        elevation = 4.dp
    ) {
        // Using Row to arrange content horizontally
        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp) // Different padding for different sides
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically // Center content vertically
        ) {
            // File icon
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_upload_file),
                contentDescription = "File Icon",
                tint = colorResource(id = R.color.fenratix_color_semi_transparent_light_blue), // Set icon color
                modifier = Modifier.size(24.dp) // Set a fixed size for the icon
            )

            // With the Row's 16dp start padding and the 24dp icon, this spacer makes the filename
            // column begin 16 + 24 + 16 = 56dp from the card's left edge.
            Spacer(modifier = Modifier.width(16.dp)) // Space between icon and text

            // Filename and progress bar
            Column(
                modifier = Modifier.weight(1f) // Take the remaining space
            ) {
                // The column's weight(1f) gives it only the width left after the icon, spacer and
                // button, so a long filename is cut to one ellipsized line instead of pushing the
                // button off the row.
                Text(
                    text = AnnotatedString(filename),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Normal),
                    color = MaterialTheme.colors.primaryVariant
                )

                // Together with the spacer after the bar, this puts 4dp above and below the 4dp
                // bar, giving a column of text height plus 12dp.
                Spacer(modifier = Modifier.height(4.dp)) // Ensure spacing between filename and progress

                // Render progress based on status: empty bar before the upload starts, animated bar otherwise
                if (status == UploadStatus.NOT_STARTED) {
                    // Passing progress = 0f selects the determinate form, which draws only the
                    // empty track.
                    LinearProgressIndicator(
                        progress = 0f,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                        color = backgroundColor
                    )
                } else {
                    // With no progress argument this is the indeterminate form, which animates on
                    // its own; no upload percentage reaches this component, so the bar never shows
                    // how much has been sent.
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                        color = backgroundColor
                    )
                }

                // Keeps the bar off the bottom edge of the column, matching the gap above it.
                Spacer(modifier = Modifier.height(4.dp))
            }

            // Action Button on the right side
            IconButton(
                onClick = onClick
            ) {
                // The 16dp start padding plus the 24dp size make the icon's content 40dp wide
                // inside the button, leaving a gap between the bar and the icon.
                Icon(
                    imageVector = when (status) {
                        // Each status maps to one fixed icon, following the same four cases as the
                        // color choice above.
                        UploadStatus.NOT_STARTED -> Icons.Filled.ArrowForward
                        UploadStatus.IN_PROGRESS -> Icons.Filled.HourglassEmpty
                        UploadStatus.COMPLETE -> Icons.Filled.CheckCircle
                        UploadStatus.ERROR -> Icons.Filled.Error
                    },
                    contentDescription = "File Icon",
                    tint = colorResource(id = R.color.fenratix_color_semi_transparent_light_blue),
                    modifier = Modifier
                        .padding(
                            start = 16.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 0.dp
                        )
                        .size(24.dp)
                )
            }
        }
    }
}
