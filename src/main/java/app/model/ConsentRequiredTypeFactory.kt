/*
 * Maps every create-case row to the consent-required row layout and builds a
 * ConsentRequiredViewHolder for that layout, so the layout resource id doubles as the adapter's
 * view type.
 */
package app.model

import android.view.View
import net.fenratix.android.R
import viewholders.RecyclerViewHolder

class ConsentRequiredTypeFactory : CreateCaseListAdapter.TypeFactory {

    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<*> =
        when (viewType) {
            R.layout.row_case_select_consent_required -> ConsentRequiredViewHolder(itemView)
            else -> throw RuntimeException("Illegal view type")
        }

    override fun layoutFor(targetCase: CreateCaseListListItem): Int =
        R.layout.row_case_select_consent_required
}
