package app.thumbnails

import b5.h_2
import kotlin.math.abs
import n3.f_2
import o1.a1_2
import o1.a_2
import o1.n1_2
import o1.n_2
import t2.o1_2
import t2.r3_2

// Helper class for drag-and-drop reordering
// Tracks the currently dragged item and manages item offsets during drag
class DragDropState {
    /**
     * Each field is backed by snapshot state so that composables reading it recompose when it
     * changes.
     */
    private val isDraggingState: o1_2<Boolean> = r3_2.i(false, null, 2, null)

    var isDragging: Boolean
        get() = isDraggingState.value
        private set(value) {
            isDraggingState.value = value
        }

    /**
     * -1 means no drag is in progress; the same value is set again on drag end.
     */
    private val currentIndexState: o1_2<Int> = r3_2.i(-1, null, 2, null)

    var currentIndex: Int
        get() = currentIndexState.value
        private set(value) {
            currentIndexState.value = value
        }

    private val targetIndexState: o1_2<Int> = r3_2.i(-1, null, 2, null)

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

    private val offsetAnimatable = a_2(f_2.d(f_2.b.c()), n1_2.h(f_2.b))

    // Current drag offset of the dragged item
    val dragOffset: Long
        get() = offsetAnimatable.m().t()

    suspend fun onDragStart(index: Int) {
        isDragging = true
        currentIndex = index
        targetIndex = index
    }

    /**
     * offset is a packed pair and is added to the running drag offset.
     */
    suspend fun onDrag(offset: Long) {
        // Update the animatable offset
        offsetAnimatable.t(f_2.d(f_2.q(offsetAnimatable.m().t(), offset)))

        // Find the target index based on current drag position
        val draggedItemOffset = itemOffsets[currentIndex] ?: return
        // Only the high 32 bits, the x component, are used, so the target search is horizontal
        // only.
        val currentOffset = draggedItemOffset + Float.fromBits((offsetAnimatable.m().t() shr 32).toInt())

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
        if (minDistance < h_2.g(30f)) {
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
        offsetAnimatable.f(f_2.d(f_2.b.c()), a1_2<f_2>(0.5f, 200f))

        isDragging = false
        currentIndex = -1
        targetIndex = -1
    }

    fun setItemOffset(index: Int, offset: Float) {
        itemOffsets[index] = offset
    }

    /**
     * The dragged item follows the finger, the target item shifts 60 units out of the way, and all
     * other items get a zero offset.
     */
    fun getItemOffset(index: Int): Long {
        return if (index == currentIndex) {
            dragOffset
        } else if (index == targetIndex && currentIndex != -1) {
            // Shifts right when moving toward a lower index and left otherwise.
            val direction = if (currentIndex >= targetIndex) 1 else -1
            val xValue = h_2.g(60f) * direction
            // Pack (xValue, 0f) into an offset
            f_2.e((xValue.toRawBits().toLong() shl 32) or (0f.toRawBits().toLong() and 0xffffffffL))
        } else {
            f_2.b.c()
        }
    }
}
