/*
 * Maps each row kind to a fixed layout id and turns that id back into the matching holder, so the
 * type getters and createViewHolder must list the same three layouts.
 */
package evvonia

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import feed.OtherCasesChildViewHolder
import feed.OwnCasesChildViewHolder
import feed.ParentCasesViewHolder
import net.fenratix.android.R

class ViewHolderFactoryImpl : EvvoNiaAdapter.ViewHolderFactory {

    override fun createViewHolder(viewType: Int, view: View): RecyclerView.ViewHolder {
        // Any layout id not listed here throws, so a new row type needs a branch here as well as a
        // type getter.
        return when (viewType) {
            R.layout.row_feed_list_entry -> OtherCasesChildViewHolder(view)
            R.layout.row_feed_list_own_entry -> OwnCasesChildViewHolder(view)
            R.layout.row_case_category -> ParentCasesViewHolder(view)
            else -> throw RuntimeException("Illegal view type")
        }
    }

    /**
     * The item is ignored; every header shares one layout, which is also the only id
     * isParentViewType accepts.
     */
    override fun getParentViewType(evvoNiaParentItem: EvvoNiaParentItem): Int {
        return R.layout.row_case_category
    }

    override fun getOthersChildViewType(evvoNiaOthersChildItem: OthersChildItem): Int {
        return R.layout.row_feed_list_entry
    }

    override fun getOwnChildViewType(evvoNiaOwnChildItem: OwnChildItem): Int {
        return R.layout.row_feed_list_own_entry
    }

}
