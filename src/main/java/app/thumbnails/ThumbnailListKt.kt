/*
 * Renders a horizontal strip of thumbnails for the non-deleted case files, followed by an
 * add-media tile, inside a tinted card. ThumbnailList filters the files and gives each visible
 * position to ThumbnailItem and to the drag-drop state. It turns an item's delete tap into a
 * confirmation dialog driven by two pieces of remembered state. Selection and deletion callbacks
 * receive positions within the filtered list, while the add tile reports the full list size.
 * ThumbnailItem layers the preview, a movie badge, a toggled delete badge and a selection bar in
 * one Box, and AddMediaButton is the trailing tile.
 */
package app.thumbnails

import app.media.CaseFileWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import coil.compose.rememberImagePainter

@Composable
fun ThumbnailList(
    caseFiles: List<CaseFileWrapper>,
    selectedItem: Int,
    onItemSelected: (Int) -> Unit,
    onItemDeleted: (Int) -> Unit,
    onItemsReordered: (Int, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Dialog visibility and its target are kept as a pair: itemToDelete holds a visible-list
    // position while the dialog is open and -1 otherwise, and every way of closing the dialog
    // resets both.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var itemToDelete by remember { mutableStateOf(-1) }
    val dragDropState = rememberDragDropState()
    // SideEffect runs after each successful composition of ThumbnailList, so the drag state is
    // given the current count of non-deleted files only once the new list has been applied.
    SideEffect { dragDropState.removeItemOffsetsFrom(caseFiles.count { !it.isDeleted }) }
    val hapticFeedback = LocalHapticFeedback.current

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Deleted entries are skipped, so index below is a position within visibleFiles, not
            // caseFiles; with files [A, deleted B, C], C gets index 1 and selecting it calls
            // onItemSelected(1).
            val visibleFiles = caseFiles.filter { !it.isDeleted }
            // Keying by id keeps each item's remembered state, such as its delete-badge toggle,
            // attached to the same file when items move or earlier ones are removed.
            itemsIndexed(visibleFiles, key = { _, caseFile -> caseFile.id }) { index, caseFile ->
                val offset = dragDropState.getItemOffset(index)
                // A tile is shown as lifted only while a drag is in progress and the drag state's
                // current index matches this tile's position.
                val isDragging = dragDropState.isDragging && dragDropState.currentIndex == index
                ThumbnailItem(
                    caseFile = caseFile,
                    selected = index == selectedItem,
                    onItemSelected = { onItemSelected(index) },
                    onItemDeleted = {
                        itemToDelete = index
                        showDeleteDialog = true
                    },
                    modifier = Modifier
                        .size(60.dp, 60.dp)
                        .draggableItem(dragDropState, index) { from, to ->
                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            // Haptic feedback fires before the move is reported; from and to are
                            // passed through unchanged from draggableItem.
                            onItemsReordered(from, to)
                        }
                        .graphicsLayer {
                            // The offset is applied in the graphics layer, so the tile is drawn
                            // shifted without changing the row's layout or moving its neighbours.
                            translationX = offset.x
                            // A dragged tile is scaled up by 10%, so the 60dp square is drawn at
                            // 66dp, and gets an 8dp shadow; every other tile is drawn at normal
                            // size with no shadow.
                            scaleX = if (isDragging) 1.1f else 1.0f
                            scaleY = if (isDragging) 1.1f else 1.0f
                            shadowElevation = if (isDragging) 8.dp.toPx() else 0f
                        }
                )
            }
            // The add tile is a separate item after the keyed files, so it always ends the row and
            // carries no drag modifier.
            item {
                // The index after the last file stands for "add new media"
                AddMediaButton(
                    onClick = { onItemSelected(caseFiles.size) },
                    modifier = Modifier.size(60.dp, 60.dp)
                )
            }
        }
    }

    // One dialog serves the whole strip; which tile it targets is carried only by itemToDelete.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = {
                showDeleteDialog = false
                itemToDelete = -1
            },
            confirmButton = {
                TextButton(onClick = {
                    if (itemToDelete >= 0) {
                        // Because of the -1 guard, confirming without a recorded target only
                        // closes the dialog.
                        onItemDeleted(itemToDelete)
                    }
                    showDeleteDialog = false
                    itemToDelete = -1
                }) {
                    Text("Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    itemToDelete = -1
                }) {
                    Text("Cancel")
                }
            },
            title = { Text("Delete media") },
            text = { Text("Are you sure you want to remove this item?") }
        )
    }
}

/**
 * Draws one tile as a stack: the preview or fallback icon first, then the badges and selection
 * bar, since later Box children are drawn above earlier ones. A tap both reports selection and
 * flips a local flag that shows or hides the delete badge, so the first tap shows the badge and
 * the next hides it.
 */
@Composable
private fun ThumbnailItem(
    caseFile: CaseFileWrapper,
    selected: Boolean,
    onItemSelected: () -> Unit,
    onItemDeleted: () -> Unit,
    modifier: Modifier = Modifier
) {
    var showDeleteButton by remember { mutableStateOf(false) }

    // Clipping first keeps the background and the image inside the rounded corners, and the border
    // draws its own matching 8dp shape on top.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (selected) {
                    // Selected tiles get a 20% primary tint and a 2dp primary border; unselected
                    // tiles use the surface colour and a 1dp half-transparent outline.
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                } else {
                    MaterialTheme.colorScheme.surface
                }
            )
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                },
                shape = RoundedCornerShape(8.dp)
            )
            .clickable {
                onItemSelected()
                // The toggle does not depend on the selection state, so tapping an already
                // selected tile still flips the delete badge.
                showDeleteButton = !showDeleteButton
            }
    ) {
        // An empty previewUrl falls back to a type icon: a play arrow for videos, a generic
        // image otherwise.
        if (caseFile.previewUrl.isNotEmpty()) {
            // Coil loads the preview URL and crossfades the image in once it is ready, leaving the
            // tile background visible until then.
            val painter = rememberImagePainter(
                data = caseFile.previewUrl,
                builder = { crossfade(true) }
            )
            // Crop fills the square tile and cuts off whatever overflows, so wide and tall
            // previews both cover the full 60dp.
            Image(
                painter = painter,
                contentDescription = "Thumbnail for " + caseFile.displayTitle,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (caseFile.isMovie) Icons.Default.PlayArrow else Icons.Default.Image,
                    contentDescription = "Thumbnail for " + caseFile.displayTitle,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(2.dp)
        ) {
            // The corner play badge appears only for movies, in addition to the play-arrow
            // fallback a movie shows when it has no preview.
            if (caseFile.isMovie) {
                Card(
                    modifier = Modifier.size(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                    )
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onPrimary
                    )
                }
            }
        }

        if (showDeleteButton) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(2.dp)
            ) {
                Card(
                    modifier = Modifier.size(20.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.error.copy(alpha = 0.9f)
                    )
                ) {
                    // Tapping the badge does not delete directly: onItemDeleted is the parent's
                    // lambda, which records this position and opens the confirmation dialog.
                    IconButton(
                        onClick = onItemDeleted,
                        modifier = Modifier.fillMaxSize()
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Delete",
                            tint = MaterialTheme.colorScheme.onError
                        )
                    }
                }
            }
        }

        // A 4dp bar along the bottom edge marks the selected tile, in addition to its border and
        // tint.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(MaterialTheme.colorScheme.primary)
            )
        }
    }
}

/**
 * Uses the clickable Card overload, so the whole 60dp tile is the tap target and no separate
 * clickable modifier is needed.
 */
@Composable
private fun AddMediaButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
        ),
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Add media",
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
