/*
 * Renders an optional summary line in subtitle2 style, or nothing at all.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One line above the group's tabs naming what the group holds (for example its case count);
 * nothing while it is unknown.
 */
@Composable
fun TargetsSection(targets: String?) {
    // Both null and empty hide the row, and no padding space is left either. The check smart-casts
    // targets to non-null for the Text below.
    if (!targets.isNullOrEmpty()) {
        Text(
            text = targets,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.subtitle2
        )
    }
}
