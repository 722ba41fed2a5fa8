/*
 * Renders one node of an option tree as a clickable row and, when the node has children, a
 * collapsible column that calls itself for each child. Leaf rows hand their OptionData to
 * onOptionClick, while parent rows only flip a local expanded flag. That flag drives both the
 * arrow's rotation and the children's visibility. Every nested call forwards the same callback, so
 * a leaf click at any depth reaches the top caller.
 */
package app.camera

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import image.RemoteImage

@Composable
internal fun SignupMultipleOptionItem(
    data: OptionData, onOptionClick: (OptionData) -> Unit
) {
    // Kept with remember, so each item instance holds its own flag across recompositions; every
    // item starts collapsed.
    var expanded by remember { mutableStateOf(false) }

    // Smooth rotation when expanding/collapsing
    val transition = updateTransition(expanded, label = "")
    // Collapsed targets 90 degrees and expanded targets 0, so the arrow is turned a quarter while
    // closed and sits upright when open.
    val rotation by transition.animateFloat(label = "") { isExpanded ->
        if (isExpanded) 0f else 90f
    }


    // A null children list is treated as empty, so the node behaves as a leaf.
    val children = data.children ?: listOf()
    val hasChildren = children.isNotEmpty()

    Column(
        modifier = Modifier
            .border(0.5.dp, Color.LightGray.copy(alpha = 0f))
            .padding(0.dp)
    ) {
        data.apply {
            // Option row: a leaf reports the click, a parent toggles its children
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = (depth * 16).dp)
                    .clickable {
                        // A parent row never reports itself through onOptionClick; it only expands
                        // or collapses.
                        if (!hasChildren) {
                            onOptionClick(data)
                        } else {
                            expanded = !expanded
                        }
                    }
                    .animateContentSize(tween(300))
                    .border(0.5.dp, Color.Gray.copy(alpha = 0f)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (hasChildren) {
                    // The arrow button toggles the same flag as a row click, so both stay in step.
                    IconButton(
                        modifier = Modifier.rotate(rotation),
                        onClick = { expanded = !expanded }
                    ) {
                        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                    }
                }

                if (iconImage != null) {
                    RemoteImage(
                        iconImage,
                        Modifier
                            .size(50.dp)
                            .padding(start = 0.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                        contentScale = ContentScale.Fit
                    )
                }

                // Leaves get a 16dp text inset, while parents get none because their arrow button
                // already sits before the text.
                Column(modifier = Modifier.padding(start = if (hasChildren) 0.dp else 16.dp)) {
                    Text(
                        text = title,
                        modifier = Modifier,
                        style = MaterialTheme.typography.body1
                    )
                    if (subTitle != null) {
                        Text(
                            text = subTitle,
                            modifier = Modifier,
                            style = MaterialTheme.typography.caption
                        )
                    }
                }
            }

            // Expanded children
            if (hasChildren) {
                AnimatedVisibility(
                    visible = expanded,
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically()
                ) {
                    // Children get this 48dp offset on top of their own depth-based row padding.
                    Column(modifier = Modifier.padding(start = 48.dp)) {
                        children.forEach { child ->
                            SignupMultipleOptionItem(
                                data = child, onOptionClick = { selected -> onOptionClick(selected) })
                            // This empty Spacer has only padding, so it leaves an 8dp gap below
                            // each child.
                            Spacer(modifier = Modifier.padding(start = 8.dp, bottom = 8.dp))
                        }
                    }
                }
            }

        }
    }
}
