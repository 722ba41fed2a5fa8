/*
 * Base RecyclerView holder that subclasses fill from one item through bind.
 */
package app.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerItemViewHolder<in T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
