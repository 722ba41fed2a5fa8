/*
 * Adds horizontal drag-to-reorder to list items: each item records its window x position in a
 * shared DragDropState, and its drag gestures are forwarded to that same state. The callbacks are
 * launched in a remembered coroutine scope, so the state's calls can suspend.
 */
package app.thumbnails

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow

import kotlinx.coroutines.launch

@Composable
fun Modifier.draggableItem(
    state: DragDropState,
    index: Int,
    onSwap: (Int, Int) -> Unit
): Modifier {
    val coroutineScope = rememberCoroutineScope()
    return this
        .onGloballyPositioned { coordinates ->
            val offset = coordinates.positionInWindow()
            // This runs after every layout pass, so the stored x for this index follows the item
            // as it moves.
            state.setItemOffset(
                index = index,
                offset = offset.x
            )
        }
        .pointerInput(index) {
            // Keying pointerInput on index restarts this detector when the index changes, so the
            // callbacks never report a stale index.
            detectDragGestures(
                onDragStart = { offset ->
                    coroutineScope.launch {
                        state.onDragStart(index)
                    }
                },
                onDragEnd = {
                    coroutineScope.launch {
                        // The state decides whether to call onSwap; this code passes it along
                        // unchanged.
                        state.onDragEnd(onSwap)
                    }
                },
                onDrag = { change, dragAmount ->
                    coroutineScope.launch {
                        state.onDrag(Offset(dragAmount.x, 0f)) // Pasa solo el desplazamiento en el eje X
                    }
                }
            )
        }
}

@Composable
fun rememberDragDropState(): DragDropState {
    // All items share this one instance, which lasts across recompositions.
    return remember { DragDropState() }
}
