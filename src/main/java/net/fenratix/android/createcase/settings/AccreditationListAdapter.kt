/*
 * Builds the full accreditation list for the case settings screen and binds its rows with the same
 * three view holders as the criteria adapter. Every accreditation gets a HEADER row. A REJECTED
 * one also gets one CRITERIA row per criterion and a FOOTER row after them. The
 * CaseSettingsActivity passed in serves both as the context for inflating layouts and as the click
 * listener for header checkboxes, which report the accreditation index stored in the row.
 */
package net.fenratix.android.createcase.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.cases.models.Case
import net.fenratix.android.createcase.model.Accreditation
import app.createcase.AccreditationItemModel
import casesettings.AccreditationItemType

class AccreditationListAdapter(
    originalCase: Case,
    updatedCase: Case,
    private val activity: CaseSettingsActivity
) : RecyclerView.Adapter<CaseSettingsViewHolder>() {
    /**
     * Rows are built only in init, so they show the two cases as they were when the adapter was
     * created.
     */
    private var items = ArrayList<AccreditationItemModel>()

    init {
        this.items =
            buildItems(originalCase.accreditations ?: emptyList(), updatedCase.accreditations ?: emptyList())
    }

    private fun buildItems(
        originalAccreditations: List<Accreditation>,
        updatedAccreditations: List<Accreditation>
    ): ArrayList<AccreditationItemModel> {
        val formattedItems = ArrayList<AccreditationItemModel>()

        // Originals and updates are paired by index, and an updated list shorter than the original
        // throws IndexOutOfBoundsException. Example: statuses NONE, REJECTED with 2 criteria,
        // ACCREDITED give 6 rows: header 0, header 1, two criteria rows with index 1, footer 1,
        // header 2.
        originalAccreditations.forEachIndexed { index, accreditation ->
            val updatedStatus = updatedAccreditations[index].status
            when (accreditation.status) {
                Accreditation.AccreditationStatus.NONE -> {
                    // Header rows use the type's display name as the title and statusText as the
                    // message; the header holder does not read isMet, which is set to false here.
                    formattedItems.add(
                        AccreditationItemModel(
                            accreditation.status,
                            updatedStatus,
                            accreditation.type.displayName,
                            accreditation.statusText,
                            AccreditationItemType.HEADER,
                            false,
                            index
                        )
                    )
                }

                Accreditation.AccreditationStatus.REQUESTED -> {
                    formattedItems.add(
                        AccreditationItemModel(
                            accreditation.status,
                            updatedStatus,
                            accreditation.type.displayName,
                            accreditation.statusText,
                            AccreditationItemType.HEADER,
                            false,
                            index
                        )
                    )
                }

                Accreditation.AccreditationStatus.REJECTED -> {
                    formattedItems.add(
                        AccreditationItemModel(
                            accreditation.status,
                            updatedStatus,
                            accreditation.type.displayName,
                            accreditation.statusText,
                            AccreditationItemType.HEADER,
                            false,
                            index
                        )
                    )

                    // Null criteria count as 0, leaving the header followed directly by the
                    // footer.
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

                    // The footer takes responseText as its message, with null turned into an empty
                    // string that the footer holder hides.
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
                    formattedItems.add(
                        AccreditationItemModel(
                            accreditation.status,
                            updatedStatus,
                            accreditation.type.displayName,
                            accreditation.statusText,
                            AccreditationItemType.HEADER,
                            false,
                            index
                        )
                    )
                }
            }
        }

        return formattedItems
    }

    override fun getItemCount(): Int = items.size

    /**
     * The enum ordinal is the view type, and onCreateViewHolder maps it back, so both must use the
     * same enum.
     */
    override fun getItemViewType(position: Int): Int = items[position].accreditationItemType.ordinal

    override fun onBindViewHolder(holder: CaseSettingsViewHolder, position: Int) {

        // Each holder type gets only the fields it shows: headers get the whole row, criteria rows
        // the title and isMet, footers the message.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaseSettingsViewHolder {
        // Any type other than HEADER or FOOTER, including CRITERIA, gets the criteria layout and
        // holder.
        return when (viewType) {
            AccreditationItemType.HEADER.ordinal -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.row_case_settings_accreditation_header, parent, false)
                // The activity is passed as the AccreditationClickListener, so header checkbox
                // toggles go straight to it.
                AccreditationHeaderViewHolder(view, activity)
            }

            AccreditationItemType.FOOTER.ordinal -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.row_case_settings_accreditation_footer, parent, false)
                AccreditationFooterViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.row_case_settings_accreditation_criteria, parent, false)
                AccreditationCriteriaViewHolder(view)
            }
        }
    }
}
