/*
 * Adapts a list of ParcelableRow items to a RecyclerView and turns taps into two hot streams of
 * view holders. Each row asks the TypeFactory for its layout id, which serves as the view type.
 * onCreateViewHolder inflates that id and lets the same factory build the holder. Click
 * subscriptions are wired once per created holder and end when the RecyclerView detaches from its
 * window.
 */
package app.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.fenratix.android.R
import viewholders.RecyclerViewHolder

class CreateCaseListAdapter(
    private var createCaseListVisitables: List<ParcelableRow>,
    private val visitorFactory: TypeFactory
) : RecyclerView.Adapter<RecyclerViewHolder<in ParcelableRow>>() {

    /**
     * PublishSubjects are hot: clicks made before a subscriber attaches are not replayed.
     */
    private val rowClicksSubject: PublishSubject<RecyclerViewHolder<ParcelableRow>> = PublishSubject.create()
    private val consentClicksSubject: PublishSubject<RecyclerViewHolder<ParcelableRow>> = PublishSubject.create()

    val consentClicksObservable: Observable<RecyclerViewHolder<ParcelableRow>>
        get() = consentClicksSubject

    val rowClicksObservable: Observable<RecyclerViewHolder<ParcelableRow>>
        get() = rowClicksSubject

    override fun getItemCount(): Int = createCaseListVisitables.size

    override fun getItemViewType(position: Int): Int =
        createCaseListVisitables[position].getViewType(visitorFactory)

    override fun onBindViewHolder(holder: RecyclerViewHolder<in ParcelableRow>, position: Int) {
        holder.bind(createCaseListVisitables[position])
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<ParcelableRow> {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val caseListViewHolder = visitorFactory.createViewHolder(viewType, itemView) as RecyclerViewHolder<ParcelableRow>

        // Every layout the factory returns must contain row_case_select_obtain_consent, and the
        // holder itself, not a position, is what gets emitted.
        RxView.clicks(itemView.findViewById<TextView>(R.id.row_case_select_obtain_consent))
                .takeUntil(RxView.detaches(parent))
                .map { caseListViewHolder }
                .subscribe { consentClicksSubject.onNext(it) }

        RxView.clicks(itemView)
                .takeUntil(RxView.detaches(parent))
                .map { caseListViewHolder }
                .subscribe { rowClicksSubject.onNext(it) }

        return caseListViewHolder
    }

    /**
     * Updates data provided via [parcelableRows] to this adapter.
     */
    fun setVisitables(parcelableRows: List<ParcelableRow>) {
        // Stores the given list reference without copying, then redraws every row.
        createCaseListVisitables = parcelableRows
        notifyDataSetChanged()
    }

    interface TypeFactory {
        fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<*>
        fun layoutFor(targetCase: CreateCaseListListItem): Int
    }
}
