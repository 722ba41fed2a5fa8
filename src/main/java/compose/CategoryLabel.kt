/*
 * Draws a right-aligned, tappable summary: caption-styled category, body-styled choice, and
 * optional extra content, all in one column that runs clickAction and carries contentDescription.
 */
package compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Summary of an answered signup category: the category name above the user's choice, followed by
 * the optional content. Tapping it calls clickAction.
 */
@Composable
fun CategoryLabel(
    category: String,
    choice: String,
    clickAction: () -> Unit,
    contentDescription: String,
    content: (@Composable () -> Unit)? = null
) {
    // clickable and semantics come before padding, so the 8dp padding is part of the tap target
    // and of the described area.
    Column(
        modifier = Modifier
            .clickable(onClick = clickAction)
            .semantics { this.contentDescription = contentDescription }
            .padding(8.dp),
        horizontalAlignment = Alignment.End
    ) {
        Text(category, style = MaterialTheme.typography.caption)
        Text(choice, style = MaterialTheme.typography.body1)
        // When content is null, nothing is drawn below the choice.
        content?.invoke()
    }
}
