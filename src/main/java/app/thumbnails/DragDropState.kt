package app.thumbnails

import androidx.compose.ui.unit.Dp
import kotlin.math.abs
import androidx.compose.ui.geometry.Offset
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Helper class for drag-and-drop reordering
// Tracks the currently dragged item and manages item offsets during drag
class DragDropState {
    /**
     * Each field is backed by snapshot state so that composables reading it recompose when it
     * changes.
     */
    private val isDraggingState: MutableState<Boolean> = mutableStateOf(false)

    var isDragging: Boolean
        get() = isDraggingState.value
        private set(value) {
            isDraggingState.value = value
        }

    /**
     * -1 means no drag is in progress; the same value is set again on drag end.
     */
    private val currentIndexState: MutableState<Int> = mutableStateOf(-1)

    var currentIndex: Int
        get() = currentIndexState.value
        private set(value) {
            currentIndexState.value = value
        }

    private val targetIndexState: MutableState<Int> = mutableStateOf(-1)

    var targetIndex: Int
        get() = targetIndexState.value
        private set(value) {
            targetIndexState.value = value
        }

    /**
     * Offsets are keyed by item index and filled by callers via setItemOffset; an index never
     * reported is ignored during target search.
     */
    private val itemOffsets = mutableMapOf<Int, Float>()

    private val offsetAnimatable = Animatable(Offset.Zero, Offset.VectorConverter)

    // Current drag offset of the dragged item
    val dragOffset: Offset
        get() = offsetAnimatable.value

    suspend fun onDragStart(index: Int) {
        isDragging = true
        currentIndex = index
        targetIndex = index
    }

    /**
     * offset is added to the running drag offset.
     */
    suspend fun onDrag(offset: Offset) {
        // Update the animatable offset
        offsetAnimatable.snapTo(offsetAnimatable.value + offset)

        // Find the target index based on current drag position
        val draggedItemOffset = itemOffsets[currentIndex] ?: return
        // Only the x component is used, so the target search is horizontal only.
        val currentOffset = draggedItemOffset + offsetAnimatable.value.x

        // Find the item that's closest to the current drag position
        var minDistance = Float.MAX_VALUE
        // If no other item is registered, the target stays at the dragged item.
        var newTargetIndex = currentIndex

        itemOffsets.forEach { (index, offset) ->
            if (index != currentIndex) {
                val distance = abs(currentOffset - offset)
                if (distance < minDistance) {
                    minDistance = distance
                    newTargetIndex = index
                }
            }
        }

        // Only update if we're close enough to an item
        if (minDistance < Dp(30f).value) {
            targetIndex = newTargetIndex
        }
    }

    /**
     * onMove fires only when the target differs from the start; the state is reset afterwards even
     * if no move took place.
     */
    suspend fun onDragEnd(onMove: (from: Int, to: Int) -> Unit) {
        if (currentIndex != targetIndex) {
            onMove(currentIndex, targetIndex)
        }

        // Animate back to original position
        offsetAnimatable.animateTo(Offset.Zero, SpringSpec(0.5f, 200f))

        isDragging = false
        currentIndex = -1
        targetIndex = -1
    }

    fun setItemOffset(index: Int, offset: Float) {
        itemOffsets[index] = offset
    }

    // Drops the offsets of indexes at or past count, left behind when items are removed.
    fun removeItemOffsetsFrom(count: Int) {
        itemOffsets.keys.removeAll { it >= count }
    }

    /**
     * The dragged item follows the finger, the target item shifts 60 units out of the way, and all
     * other items get a zero offset.
     */
    fun getItemOffset(index: Int): Offset {
        return if (index == currentIndex) {
            dragOffset
        } else if (index == targetIndex && currentIndex != -1) {
            // Shifts right when moving toward a lower index and left otherwise.
            val direction = if (currentIndex >= targetIndex) 1 else -1
            val xValue = Dp(60f).value * direction
            Offset(xValue, 0f)
        } else {
            Offset.Zero
        }
    }
}
