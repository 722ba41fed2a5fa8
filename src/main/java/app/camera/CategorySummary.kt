/*
 * Shows a category and its current choice as one right-aligned label. The label's click action and
 * optional nested content are passed straight through to CategoryLabel.
 */
package app.camera

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.CategoryLabel

@Composable
fun CategorySummary(
    category: String,
    choice: String,
    clickAction: () -> Unit,
    content: (@Composable () -> Unit)? = null,
    action: () -> Unit
) {
    Column(
        modifier = Modifier
    ) {
        // The label sits at the right edge, with 8dp of space below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 8.dp
                ),
            horizontalArrangement = Arrangement.End
        ) {
            // Building the description from the category means "Lens" gives "Lens Summary", so
            // accessibility services can tell each summary apart.
            CategoryLabel(
                category = category,
                choice = choice,
                clickAction = clickAction,
                contentDescription = "$category Summary",
                content = content
            )
        }
    }
}
