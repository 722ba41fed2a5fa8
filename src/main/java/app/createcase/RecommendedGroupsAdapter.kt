/*
 * Lists the seniority groups from CategoryRepository as checkable rows, checked when the group's
 * id is in the case's recommended-for list. Every row gets the same click listener, and each row's
 * tag holds the group it shows.
 */
package app.createcase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.cases.models.Case
import net.fenratix.android.createcase.settings.CaseSettingsActivity
import net.fenratix.android.signup.CategoryRepository

class RecommendedGroupsAdapter(
    private val currentCase: Case,
    private val recommendedClickedListener: View.OnClickListener,
    private val caseSettingsActivity: CaseSettingsActivity
) : RecyclerView.Adapter<CaseSettingsRecommendedViewHolder>() {

    override fun getItemCount(): Int {
        return CategoryRepository.getSeniorityCount(caseSettingsActivity)
    }

    override fun onBindViewHolder(holder: CaseSettingsRecommendedViewHolder, position: Int) {
        val recommendedFor = currentCase.getRecommendedFor()
        val seniority = CategoryRepository.getSeniorityGroups(this.caseSettingsActivity)[position]
        // A null recommended-for list counts as empty, so all rows are unchecked. A list holding
        // one group's id checks only that group's row.
        val isChecked = (recommendedFor ?: emptyList()).contains(seniority.id)
        holder.bind(seniority.label, this.recommendedClickedListener, isChecked)
        // All rows share one listener, so the group stored in the tag is the only per-row value
        // the listener can read from the clicked view.
        holder.itemView.tag = seniority
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaseSettingsRecommendedViewHolder {
        val itemView =
            LayoutInflater.from(this.caseSettingsActivity).inflate(R.layout.row_case_settings_recommended, parent, false)
        return CaseSettingsRecommendedViewHolder(itemView)
    }
}
