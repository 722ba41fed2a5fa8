/*
 * Fills one consent-required case row from a CreateCaseListItemVisitable. It sets the title,
 * delegates target fields to a CaseRowBinder, toggles the poll icon and the consent block, and
 * shows the relative creation time. The adapter calls bind for each position, and views are looked
 * up on every bind rather than cached.
 */
package app.model

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import casecard.CaseRowBinder
import net.fenratix.android.R
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.utils.DateUtils
import viewholders.RecyclerViewHolder

/**
 * View holder for a case row that requires consent in the create case list.
 */
class ConsentRequiredViewHolder(itemView: View) : RecyclerViewHolder<ParcelableRow>(itemView) {
    private val binder = CaseRowBinder()

    override fun bind(visitable: ParcelableRow) {
        // Throws ClassCastException if the adapter hands this holder any other ParcelableRow
        // subtype.
        val casePollVisitable = visitable as CreateCaseListItemVisitable
        val item = casePollVisitable.item
        val caseTitleText: TextView = itemView.findViewById(R.id.tv_case_title)
        val pollImageView: AppCompatImageView = itemView.findViewById(R.id.iv_case_item_poll)
        val caseCreatedView: TextView = itemView.findViewById(R.id.case_created)
        val consentLayout = itemView.findViewById<View>(R.id.llObtainConsent)
        val remainingTimeTextView = itemView.findViewById<TextView>(R.id.row_case_select_remaining_time)
        item.case.title?.let { title ->
            caseTitleText.text = title
        }
        bindTarget(itemView, item.case, false)

        // The icon shows only when a poll exists and createdAs is non-empty; when createdAs equals
        // "poll", the poll question replaces the case title. The run branch fires only when poll
        // is null, because the let block always yields Unit.
        item.case.poll?.let { poll ->
            if (item.case.createdAs != null && item.case.createdAs?.length != 0) {
                pollImageView.visibility = View.VISIBLE

                if (item.case.createdAs == "poll") {
                    caseTitleText.text = poll.question
                }
            }
        } ?: run { pollImageView.visibility = View.GONE }

        item.consentCutoffDateString?.let { time ->
            consentLayout.visibility = View.VISIBLE
            remainingTimeTextView.text = time
        } ?: run { consentLayout.visibility = View.GONE }

        caseCreatedView.text = DateUtils.getTimeAgo(item.case.creationDate)
    }

    /**
     * Binds the given target's data to the row layout.
     */
    fun bindTarget(itemView: View, target: BaseTarget, targetAdded: Boolean) {
        binder.bind(itemView, target, targetAdded)
    }
}
