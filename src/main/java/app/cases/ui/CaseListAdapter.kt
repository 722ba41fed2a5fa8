/*
 * Fills a RecyclerView with one thumbnail per case file, followed by an add button, so there is
 * always one more item than there are files. A position below the list size maps to a case file:
 * deleted files get a zero-size placeholder and the others get a thumbnail row. The position equal
 * to the size is the add button. getItemViewType picks which view onCreateViewHolder builds, and
 * onBindViewHolder repeats the same position test to bind it. Replacing the list or changing the
 * selection redraws every item.
 */
package app.cases.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.widget.IconTextView
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile

class CaseListAdapter(private var caseFiles: List<CaseFile>?, private val listener: CaseActionListener) : RecyclerView.Adapter<CaseViewHolder>() {

    enum class ViewType {
        NORMAL, ADD, HIDDEN
    }

    private var selectedPosition = 0

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        // With a null list this still returns 1 for the add button alone; three files give 4
        // items.
        return caseFiles?.size?.plus(1) ?: 1
    }

    @Suppress("NAME_SHADOWING")
    override fun getItemId(position: Int): Long {
        var id = super.getItemId(position)
        val caseFiles = caseFiles.orEmpty()
        if (position < caseFiles.size) {
            // Stable ids come from the hash of the file id, so every file with a null id gets 0;
            // the add position keeps the default id from super.
            id = caseFiles[position].id?.hashCode()?.toLong() ?: 0L
        }
        return id
    }

    override fun getItemViewType(position: Int): Int {
        val caseFiles = caseFiles.orEmpty()
        return if (position == caseFiles.size) {
            ViewType.ADD.ordinal
        } else if (caseFiles[position].isDeleted) {
            ViewType.HIDDEN.ordinal
        } else {
            ViewType.NORMAL.ordinal
        }
    }

    override fun onBindViewHolder(holder: CaseViewHolder, position: Int) {
        val caseFiles = caseFiles.orEmpty()
        when {
            position == caseFiles.size -> {
                holder.bindAddButton()
            }
            caseFiles[position].isDeleted -> {
                holder.bindHiddenPlaceholder()
            }
            else -> {
                holder.bindCaseFile(caseFiles[position], position == selectedPosition)
            }
        }
        holder.setListener(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaseViewHolder {
        val view: View = if (viewType == ViewType.ADD.ordinal) {
            IconTextView(parent.context)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            inflater.inflate(R.layout.row_thumbnail, parent, false)
        }
        return CaseViewHolder(view)
    }

    fun updateCaseFiles(caseFiles: List<CaseFile>) {
        // The copy keeps later changes to the caller's list out of the adapter until the next
        // update.
        this.caseFiles = ArrayList(caseFiles)
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        try {
            // The new position is passed to bindCaseFile as its isSelected flag on the redraw that
            // follows.
            this.selectedPosition = position
            notifyDataSetChanged()
        } catch (ignored: IllegalStateException) {
            // notifyDataSetChanged throws when RecyclerView is computing a layout or scrolling
        }
    }
}
