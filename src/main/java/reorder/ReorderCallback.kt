/*
 * Drives drag-reordering for an adapter whose first caseFiles.size positions are files; later
 * positions cannot be dragged. Each time a dragged row passes over another file position, the
 * listener gets onItemMoved. The first source and the latest target are tracked and reported once
 * through onDragFinished on release.
 */
package reorder

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.cases.models.CaseFile

/**
 * Lets the user reorder the case file thumbnails by long-press dragging them sideways. Only rows
 * that hold a file can be dragged; the add button after the last file stays put. The listener
 * does the actual swapping, step by step, and is told when the drag ends.
 */
class ReorderCallback(
    private val caseFiles: ArrayList<CaseFile>,
    private val adapter: RecyclerView.Adapter<*>
) : ItemTouchHelper.Callback() {

    interface ReorderListener {
        /**
         * The drag ended; from is where the dragged file started, to where it was dropped.
         */
        fun onDragFinished(from: Int, to: Int)

        /**
         * The dragged file passed a neighbour; the two should swap places.
         */
        fun onItemMoved(from: Int, to: Int)
    }

    private var listener: ReorderListener? = null
    private var dragEnabled = false
    private var dragStart = -1
    private var dragEnd = -1

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun setListener(listener: ReorderListener) {
        this.listener = listener
    }

    /**
     * Long-press dragging stays off until setDragEnabled(true) is called.
     */
    override fun isLongPressDragEnabled(): Boolean = dragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        // Rows without a position, or at or beyond the file count, get no movement flags, so they
        // cannot be picked up.
        if (position == RecyclerView.NO_POSITION || position >= caseFiles.size) {
            return 0
        }
        // Dragging is allowed in all four directions, and the swipe flags are zero.
        val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // The add button is no drop target
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || to >= caseFiles.size) {
            return false
        }
        // Only the first move of a drag sets the start, so it stays the original position across
        // steps.
        if (dragStart == -1) {
            dragStart = from
        }
        // Example: dragging from 0 to 2 calls onMove(0,1) and then onMove(1,2), leaving start 0
        // and end 2.
        dragEnd = to
        listener?.onItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // A release without any accepted move reports nothing, and both markers are reset for the
        // next drag.
        if (dragStart != -1 && dragEnd != -1) {
            listener?.onDragFinished(dragStart, dragEnd)
        }
        dragStart = -1
        dragEnd = -1
    }
}
