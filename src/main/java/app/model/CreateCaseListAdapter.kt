package app.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.j_2
import net.fenratix.android.R
import nf.b_2
import viewholders.RecyclerViewHolder

class CreateCaseListAdapter(
    private var createCaseListVisitables: List<ParcelableRow>,
    private val visitorFactory: TypeFactory
) : RecyclerView.Adapter<RecyclerViewHolder<in ParcelableRow>>() {

    /**
     * Row and consent clicks are published on separate subjects so subscribers can tell them
     * apart.
     */
    private val rowClicksSubject: b_2<RecyclerViewHolder<ParcelableRow>> = b_2.z0()
    private val consentClicksSubject: b_2<RecyclerViewHolder<ParcelableRow>> = b_2.z0()

    val consentClicksObservable: j_2<RecyclerViewHolder<ParcelableRow>>
        get() = consentClicksSubject

    val rowClicksObservable: j_2<RecyclerViewHolder<ParcelableRow>>
        get() = rowClicksSubject

    override fun getItemCount(): Int = createCaseListVisitables.size

    /**
     * The view type is the layout resource id chosen by the factory, and onCreateViewHolder
     * inflates it directly.
     */
    override fun getItemViewType(position: Int): Int =
        createCaseListVisitables[position].getViewType(visitorFactory)

    override fun onBindViewHolder(holder: RecyclerViewHolder<in ParcelableRow>, position: Int) {
        holder.bind(createCaseListVisitables[position])
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<ParcelableRow> {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // The cast assumes the factory builds holders for ParcelableRow rows.
        val caseListViewHolder = visitorFactory.createViewHolder(viewType, itemView) as RecyclerViewHolder<ParcelableRow>

        // Each click on the consent view emits the holder created for this view, so subscribers
        // read its current position.
        wc.a_2.a(itemView.findViewById<TextView>(R.id.row_case_select_obtain_consent))
                .p0(wc.a_2.b(parent))
                .Q { caseListViewHolder }
                .a(consentClicksSubject)

        wc.a_2.a(itemView)
                .p0(wc.a_2.b(parent))
                .Q { caseListViewHolder }
                .a(rowClicksSubject)

        return caseListViewHolder
    }

    /**
     * Updates data provided via [parcelableRows] to this adapter.
     */
    fun setVisitables(parcelableRows: List<ParcelableRow>) {
        createCaseListVisitables = parcelableRows
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    interface TypeFactory {
        fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<*>
        fun layoutFor(targetCase: CreateCaseListListItem): Int
    }
}
