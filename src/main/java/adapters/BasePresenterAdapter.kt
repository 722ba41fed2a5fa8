/*
 * Holds the shown targets in order and keeps a cache of presenters, one per target id. A bind
 * finds or creates the presenter for the row's target, gives it to the holder and attaches the
 * holder as its view. Replacing the list empties the cache. Updating or removing a target drops
 * that target's presenter, so the next bind builds a fresh one.
 */
package adapters

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import items.BaseItemViewHolder
import mvp.BaseItemPresenter
import net.fenratix.android.api.models.BaseTarget

/**
 * Feed list adapter that keeps one presenter per target (found by the target's id), so a row's
 * state survives scrolling; the row shown at a position is handed that target's presenter.
 */
abstract class BasePresenterAdapter<P : BaseItemPresenter<*, *>, VH : RecyclerView.ViewHolder>(
    protected val fragmentActivity: FragmentActivity
) : RecyclerView.Adapter<VH>() {

    protected val items: MutableList<BaseTarget> = ArrayList()
    /**
     * Keyed by target id, so targets with a null id would share one presenter.
     */
    private val presenters = HashMap<String?, P>()

    protected abstract fun createPresenter(model: BaseTarget): P

    override fun getItemCount(): Int = items.size

    /**
     * getOrPut calls createPresenter only the first time an id is seen.
     */
    fun getPresenter(model: BaseTarget): P =
        presenters.getOrPut(model.id) { createPresenter(model) }

    /**
     * Hands the row the presenter of the target at position; the presenter then shows the
     * target in it.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun bindHolder(holder: VH, position: Int) {
        val presenter = getPresenter(items[position])
        (holder as? BaseItemViewHolder<P>)?.setPresenter(presenter)
        (presenter as BaseItemPresenter<Any?, Any?>).attachView(holder)
    }

    fun setItems(targets: List<BaseTarget>) {
        items.clear()
        // Cleared along with the items so presenters of old targets are not reused.
        presenters.clear()
        items.addAll(targets)
        notifyDataSetChanged()
    }

    /**
     * Appends the targets not shown yet; a target already in the list keeps its place.
     */
    fun addItems(targets: List<BaseTarget>) {
        val start = items.size
        for (target in targets) {
            // A linear scan for each new target. It also drops repeats inside targets itself,
            // because each added target is then already in items.
            if (items.none { it.id == target.id }) {
                items.add(target)
            }
        }
        // The count covers only what was really appended; when nothing is new, the range is empty.
        notifyItemRangeInserted(start, items.size - start)
    }

    /**
     * Replaces the shown target that has the same id and redraws its row.
     */
    fun updateItem(target: BaseTarget) {
        val index = items.indexOfFirst { it.id == target.id }
        if (index < 0) return
        items[index] = target
        // Dropped so the next bind builds a presenter from the new target instead of keeping the
        // old one.
        presenters.remove(target.id)
        notifyItemChanged(index)
    }

    fun updateCase(target: BaseTarget) = updateItem(target)

    fun removeItem(target: BaseTarget) {
        val index = items.indexOfFirst { it.id == target.id }
        if (index < 0) return
        items.removeAt(index)
        presenters.remove(target.id)
        notifyItemRemoved(index)
    }

    fun removeCase(target: BaseTarget) = removeItem(target)

    /**
     * Redraws every row from its presenter.
     */
    fun refresh() {
        notifyDataSetChanged()
    }
}
