/*
 * Turns the original and updated case accreditation lists into flat rows for a RecyclerView, and
 * binds each row to a header, criteria or footer view holder. The constructor builds the rows
 * once. getItemViewType exposes each row's type as its enum ordinal, and onCreateViewHolder maps
 * that ordinal back to a layout and holder. onBindViewHolder then hands the holder the fields it
 * needs from the same row. The DiffUtil callback given to ListAdapter compares
 * AccreditationCriteria by id.
 */
package net.fenratix.android.createcase.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import net.fenratix.android.R
import net.fenratix.android.cases.models.Case
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.createcase.model.AccreditationCriteria
import app.createcase.AccreditationItemModel
import casesettings.AccreditationItemType

class AccreditationCriteriaAdapter(
    private val context: Context,
    originalCase: Case,
    updatedCase: Case,
    private val clickListener: AccreditationHeaderViewHolder.AccreditationClickListener
) : ListAdapter<AccreditationCriteria, CaseSettingsViewHolder>(AccreditationCriteriaDiffCallback()) {
    /**
     * Rows in display order; every lookup by adapter position in this class reads this list.
     */
    private var items = ArrayList<AccreditationItemModel>()

    init {
        // A null accreditation list on either case is read as empty, so a case without
        // accreditations yields no rows.
        items =
            buildItems(originalCase.accreditations ?: emptyList(), updatedCase.accreditations ?: emptyList())
    }

    private fun buildItems(
        originalAccreditations: List<Accreditation>,
        updatedAccreditations: List<Accreditation>
    ): ArrayList<AccreditationItemModel> {
        val formattedItems = ArrayList<AccreditationItemModel>()

        // Originals and updates are paired by index, so the updated list must be at least as long
        // as the original one; a shorter list throws IndexOutOfBoundsException at
        // updatedAccreditations[index].
        originalAccreditations.forEachIndexed { index, accreditation ->
            val updatedStatus = updatedAccreditations[index].status
            // Only REJECTED accreditations produce rows here; the other three statuses add
            // nothing. Example: a rejected accreditation with 3 criteria adds 3 CRITERIA rows then
            // 1 FOOTER row, 4 in all, each carrying that accreditation's index.
            when (accreditation.status) {
                Accreditation.AccreditationStatus.NONE -> {
                }

                Accreditation.AccreditationStatus.REQUESTED -> {
                }

                Accreditation.AccreditationStatus.REJECTED -> {
                    // Null criteria count as 0, so the loop is skipped and only the footer row is
                    // added.
                    for (i in 0.until(accreditation.criteria?.size ?: 0)) {
                        formattedItems.add(
                            AccreditationItemModel(
                                accreditation.status,
                                updatedStatus,
                                accreditation.criteria!![i].text,
                                "",
                                AccreditationItemType.CRITERIA,
                                accreditation.criteria!![i].isMet,
                                index
                            )
                        )
                    }

                    // A null responseText becomes an empty message, which makes the footer holder
                    // hide its title and message.
                    formattedItems.add(
                        AccreditationItemModel(
                            accreditation.status,
                            updatedStatus,
                            accreditation.type.displayName,
                            accreditation.responseText ?: "",
                            AccreditationItemType.FOOTER,
                            false,
                            index
                        )
                    )
                }

                Accreditation.AccreditationStatus.ACCREDITED -> {
                }
            }
        }

        return formattedItems
    }

    override fun getItemViewType(position: Int): Int = items[position].accreditationItemType.ordinal

    override fun onBindViewHolder(holder: CaseSettingsViewHolder, position: Int) {
        when (holder) {
            is AccreditationHeaderViewHolder -> {
                holder.bind(items[position])
            }

            is AccreditationCriteriaViewHolder -> {
                holder.bind(items[position].title, items[position].isMet)
            }

            is AccreditationFooterViewHolder -> {
                holder.bind(items[position].message)
            }
        }
    }

    /**
     * Any view type other than HEADER or FOOTER, including CRITERIA, falls to the criteria layout
     * and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaseSettingsViewHolder = when (viewType) {
        AccreditationItemType.HEADER.ordinal -> {
            val view = LayoutInflater.from(context).inflate(R.layout.row_case_settings_accreditation_header, parent, false)
            AccreditationHeaderViewHolder(view, clickListener)
        }

        AccreditationItemType.FOOTER.ordinal -> {
            val view = LayoutInflater.from(context).inflate(R.layout.row_case_settings_accreditation_footer, parent, false)
            AccreditationFooterViewHolder(view)
        }

        else -> {
            val view = LayoutInflater.from(context).inflate(R.layout.row_case_settings_accreditation_criteria, parent, false)
            AccreditationCriteriaViewHolder(view)
        }
    }

    class AccreditationCriteriaDiffCallback : DiffUtil.ItemCallback<AccreditationCriteria>() {
        override fun areItemsTheSame(
            oldItem: AccreditationCriteria,
            newItem: AccreditationCriteria
        ): Boolean = oldItem.id == newItem.id

        /**
         * Contents are judged by id alone, so two criteria with the same id count as unchanged
         * even if their other fields differ.
         */
        override fun areContentsTheSame(
            oldItem: AccreditationCriteria,
            newItem: AccreditationCriteria
        ): Boolean = oldItem.id == newItem.id
    }
}
