/*
 * Base holder whose subclasses implement bind to put one item of type T into their row.
 */
package viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A view holder that binds one item of type [T] to its row view.
 */
abstract class RecyclerViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(visitable: T)
}
