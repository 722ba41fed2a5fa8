/*
 * Shows a titled single-choice list with one radio row per string, and remembers the chosen string
 * across recompositions. Tapping anywhere on a row records that item as selected. It also reports
 * the item to the caller's callback right away, so the caller learns of each choice as it is made.
 */
package app.camera

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

@Composable
fun SignUpRadioButtons(
    title: String,
    items: List<String>,
    nextFunc: (String) -> Unit
) {
    // The empty start means no row is selected until the user taps one, unless an item is itself
    // the empty string, which would show as selected from the start.
    val selectedOption = remember {
        mutableStateOf("")
    }

    // selectableGroup marks the column as one radio group for accessibility.
    Column(
        Modifier
            .selectableGroup()
            .padding(horizontal = 0.dp, vertical = 16.dp)
    ) {
        Text(text = AnnotatedString(title), modifier = Modifier)
        // Selection compares strings by value, so duplicate items in the list are selected
        // together and report the same string.
        items.forEach { item ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .selectable(
                        selected = (item == selectedOption.value),
                        onClick = {
                            selectedOption.value = item
                            nextFunc(selectedOption.value)
                        },
                        // Override the default role since this one is a list item to make sure the
                        // TalkBack announces it correctly
                        role = Role.RadioButton
                    )
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole row handles clicks, so the button only shows the row's selected state.
                RadioButton(
                    selected = (item == selectedOption.value),
                    // Make sure to set onClick to null such that there's no duplicate TalkBack focus
                    onClick = null,
                    modifier = Modifier.semantics {
                        contentDescription = "$item radio button"
                    }
                )

                Text(
                    text = item,
                    modifier = Modifier.padding(start = 16.dp),
                    style = MaterialTheme.typography.bodyLarge.merge()
                )
            }
        }
    }
}
