/*
 * Adds an abstract bind step for an item of T to BaseViewHolder.
 */
package app.viewholders

import android.view.View
import holders.BaseViewHolder

abstract class TypedViewHolder<T>(view: View) : BaseViewHolder<T>(view) {
    abstract fun bind(item: T)
}
