/*
 * A parent holder for an expandable list whose bind forwards to the subclass's bindVisitable.
 * Releasing state in unbind is left to each subclass.
 */
package holders

import android.view.View
import com.bignerdranch.expandablerecyclerview.ParentViewHolder
import com.bignerdranch.expandablerecyclerview.model.Parent

/**
 * Parent row of an expandable list. The app's parent rows are list items themselves, so bind hands
 * the parent to bindVisitable as an item of the child type C.
 */
abstract class BaseItemViewHolder<P : Parent<C>, C>(itemView: View) : ParentViewHolder<P, C>(itemView) {

    /**
     * C is erased, so this cast never fails here. A parent that is not really a C fails with
     * ClassCastException only on entering a concrete bindVisitable.
     */
    @Suppress("UNCHECKED_CAST")
    fun bind(item: P) {
        bindVisitable(item as C)
    }

    abstract fun bindVisitable(presentable: C)

    /**
     * Releases what the row holds when it is recycled.
     */
    abstract fun unbind()
}
