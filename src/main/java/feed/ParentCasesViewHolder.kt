/*
 * Binds a section header row that shows a pluralised case count and a chevron for the section's
 * expanded state. bindVisitable stores the ParentRow's item, tags the item view with this holder
 * and fills the count text. toggleExpanded flips isExpanded on the stored item and redraws the
 * chevron.
 */
package feed

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.viewholders.PresenterViewHolder
import net.fenratix.android.R
import net.fenratix.android.utils.App
import evvonia.EvvoNiaParentItem
import evvonia.ParentRow
import evvonia.EvvoNiaVisitable

class ParentCasesViewHolder(itemView: View) :
    PresenterViewHolder<ParentRow, EvvoNiaVisitable>(itemView) {

    private fun bindChevron(expanded: Boolean?) {
        val chevron: ImageView =
            itemView.findViewById<ImageView>(R.id.row_accessory_chevron)
        // A null value throws here. Up arrow means expanded, down arrow means collapsed.
        if (expanded!!) {
            chevron.setImageResource(R.drawable.ic_keyboard_arrow_up)
        } else {
            chevron.setImageResource(R.drawable.ic_keyboard_arrow_down)
        }
    }

    private lateinit var evvoNiaParentItem: EvvoNiaParentItem

    override fun bindVisitable(presentable: EvvoNiaVisitable) {
        val categoryTextview: TextView =
            itemView.findViewById<TextView>(R.id.category_textview)
        itemView.tag = this
        evvoNiaParentItem = (presentable as ParentRow).parentItem
        val res: Resources = App.getAppContext().resources

        // casesCount both selects the plural form and fills the format, for example 1 gives the
        // singular string and 3 gives the plural string with "3".
        categoryTextview.text = res.getQuantityString(
            evvoNiaParentItem.titleId, evvoNiaParentItem.casesCount,
            evvoNiaParentItem.casesCount
        )

        // Passing false only redraws the chevron from the item's current state; it never flips it.
        toggleExpanded(false)
    }
    override fun unbind() {
    }
    /**
     * Requires bindVisitable first, because evvoNiaParentItem is lateinit and throws if it has not
     * been set.
     */
    fun toggleExpanded(changeValue: Boolean) {
        if (changeValue) evvoNiaParentItem.isExpanded = !evvoNiaParentItem.isExpanded
        bindChevron(evvoNiaParentItem.isExpanded)
    }
}
