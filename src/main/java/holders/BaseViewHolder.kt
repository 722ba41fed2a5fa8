/*
 * Adds a presenter slot to ChildViewHolder, typed with the same T as the holder's item.
 */
package holders

import android.view.View
import com.bignerdranch.expandablerecyclerview.ChildViewHolder

/**
 * Base of the app's typed view holders; T is the type of item the holder shows. It is a
 * ChildViewHolder, so the same holders also serve as child rows of expandable lists.
 */
abstract class BaseViewHolder<T>(itemView: View) : ChildViewHolder<T>(itemView) {

    /**
     * The presenter of the row's item, for holders driven by one. Null until the adapter hands it
     * over through setPresenter.
     */
    @JvmField
    protected var presenter: T? = null

    fun setPresenter(presenter: T?) {
        this.presenter = presenter
    }
}
