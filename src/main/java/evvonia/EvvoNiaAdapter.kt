/*
 * Shows case categories as expandable header rows with case rows beneath, and turns taps inside
 * rows into streams that callers subscribe to. When a holder is created, its clickable views are
 * bound with RxBinding, and each click is mapped to that holder and pushed into a private
 * PublishSubject that is exposed as an Observable. The streams stop once the hosting RecyclerView
 * detaches. updateCases later refreshes the existing headers' cases in place by index.
 */
package evvonia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.viewholders.TypedViewHolder
import feed.ParentCasesViewHolder
import io.reactivex.Observable
import net.fenratix.android.R
import net.fenratix.android.profile.ProfileCaseSections
import net.fenratix.android.views.PollCardAnswerView
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.detaches
import io.reactivex.subjects.PublishSubject

/**
 * Expandable adapter over ParentRow groups whose children are EvvoNiaVisitable rows; view types
 * are layout resource ids supplied by the factory, so the inflated layout and the holder type
 * always match.
 */
class EvvoNiaAdapter(evvoNiaParentVisitables: List<ParentRow>, private val evvoNiaTypeFactory: ViewHolderFactory) : ExpandableRecyclerAdapter<ParentRow, EvvoNiaVisitable, ParentCasesViewHolder, TypedViewHolder<EvvoNiaVisitable>>(evvoNiaParentVisitables) {
    /**
     * Each subject is subscribed to the click stream of every holder created, so one subscriber
     * sees taps from all rows. As PublishSubjects they replay nothing, so taps made before a
     * subscription are lost.
     */
    private val parentItemClicks: PublishSubject<ParentCasesViewHolder> = PublishSubject.create<ParentCasesViewHolder>()
    private val childItemClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create<TypedViewHolder<EvvoNiaVisitable>>()
    private val btnPrimaryClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create<TypedViewHolder<EvvoNiaVisitable>>()
    private val followClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create<TypedViewHolder<EvvoNiaVisitable>>()
    private val btnEditClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create<TypedViewHolder<EvvoNiaVisitable>>()
    private val btnAddCommentClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create<TypedViewHolder<EvvoNiaVisitable>>()
    private val pollCardAnswerAClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create()
    private val pollCardAnswerBClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create()
    private val pollCardAnswerCClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create()
    private val pollCardAnswerDClicks: PublishSubject<TypedViewHolder<EvvoNiaVisitable>> = PublishSubject.create()

    val parentItemClickSubject: Observable<ParentCasesViewHolder>
        get() = this.parentItemClicks


    val childItemClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.childItemClicks

    val btnPrimaryClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.btnPrimaryClicks

    val followClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.followClicks

    val btnEditClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.btnEditClicks

    val btnAddCommentClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.btnAddCommentClicks

    val pollCardAnswerAClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.pollCardAnswerAClicks

    val pollCardAnswerBClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.pollCardAnswerBClicks

    val pollCardAnswerCClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.pollCardAnswerCClicks

    val pollCardAnswerDClickSubject: Observable<TypedViewHolder<EvvoNiaVisitable>>
        get() = this.pollCardAnswerDClicks


    /**
     * The viewType is used directly as the layout to inflate, and the factory must return a
     * ParentCasesViewHolder for it or the cast throws.
     */
    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): ParentCasesViewHolder {
        val view = LayoutInflater.from(parentViewGroup.context).inflate(viewType, parentViewGroup, false)
        val parentViewHolder = evvoNiaTypeFactory.createViewHolder(viewType, view) as ParentCasesViewHolder

        // doOnNext runs before the holder is emitted, so subscribers to parentItemClickSubject get
        // the holder after onClick and toggleExpanded have already run for that tap.
        view.clicks().takeUntil(parentViewGroup.detaches()).map {
            parentViewHolder
        }.doOnNext {
            parentViewHolder.onClick(view)
            parentViewHolder.toggleExpanded(changeValue = true)
        }.subscribe(parentItemClicks)

        return parentViewHolder
    }

    /**
     * Copies cases and casesCount from profileModel.items at the same index into each existing
     * header, then resets the list with expansion state kept. profileModel.items needs at least as
     * many entries as parentList: with three headers and two items, index 2 throws.
     */
    fun updateCases(profileModel: ProfileCaseSections) {
        setParentList(parentList.mapIndexed { i, item ->
            item.parentItem.cases = profileModel.items[i].parentItem.cases
            item.parentItem.casesCount = profileModel.items[i].parentItem.casesCount
            item
        }.toList(), true)
    }

    // Index of the item at which more than expandedIndex expanded items have been seen, or -1.
    fun findExpandedParentIndex(expandedIndex: Int): Int {
        // mFlatItemList holds the visible headers and children in display order. Example: with
        // expanded items at flat positions 0 and 4, expandedIndex 0 gives 0, 1 gives 4 and 2 gives
        // -1.
        var expandedCount = 0
        mFlatItemList.forEachIndexed { index, item ->
            if (item.isExpanded) {
                expandedCount += 1
                if (expandedCount > expandedIndex) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * The id is only the adapter position, so a row's id changes when rows above it are inserted,
     * removed, expanded or collapsed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindChildViewHolder(childViewHolder: TypedViewHolder<EvvoNiaVisitable>, parentPosition: Int, childPosition: Int, child: EvvoNiaVisitable) {
        childViewHolder.bind(child)
    }

    override fun onBindParentViewHolder(parentViewHolder: ParentCasesViewHolder, position: Int, parent: ParentRow) {
        parentViewHolder.bind(parent)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): TypedViewHolder<EvvoNiaVisitable> {
        val view = LayoutInflater.from(childViewGroup.context).inflate(viewType, childViewGroup, false)
        // Every lookup is nullable, so a layout that lacks one of these views gets no stream for
        // it through the safe-call chains below.
        val followBtn = view.findViewById<View?>(R.id.btn_follow)
        val btnPrimary = view.findViewById<View?>(R.id.case_main_cta_button)
        val btnEdit = view.findViewById<View?>(R.id.case_edit_case_button)
        val btnAddComment = view.findViewById<View?>(R.id.case_add_comment_button)
        val pollCardAnswerA = view.findViewById<PollCardAnswerView?>(R.id.pollCardAnswerA)
        val pollCardAnswerB = view.findViewById<PollCardAnswerView?>(R.id.pollCardAnswerB)
        val pollCardAnswerC = view.findViewById<PollCardAnswerView?>(R.id.pollCardAnswerC)
        val pollCardAnswerD = view.findViewById<PollCardAnswerView?>(R.id.pollCardAnswerD)


        // Unchecked cast: the factory must return a TypedViewHolder for every child layout id.
        val childViewHolder = evvoNiaTypeFactory.createViewHolder(viewType, view) as TypedViewHolder<EvvoNiaVisitable>

        followBtn?.clicks()?.takeUntil(childViewGroup.detaches())?.map {
            childViewHolder
        }?.subscribe(followClicks)

        btnPrimary?.clicks()?.takeUntil(childViewGroup.detaches())?.map {
            childViewHolder
        }?.subscribe(btnPrimaryClicks)

        btnEdit?.clicks()?.takeUntil(childViewGroup.detaches())?.map {
            childViewHolder
        }?.subscribe(btnEditClicks)

        btnAddComment?.clicks()?.takeUntil(childViewGroup.detaches())?.map {
            childViewHolder
        }?.subscribe(btnAddCommentClicks)

        // Each of the four poll answers feeds its own subject, so a subscriber can tell which
        // answer was tapped and in which row.
        pollCardAnswerA?.clicks()
                ?.takeUntil(childViewGroup.detaches())
                ?.map { childViewHolder }
                ?.subscribe(pollCardAnswerAClicks)

        pollCardAnswerB?.clicks()
                ?.takeUntil(childViewGroup.detaches())
                ?.map { childViewHolder }
                ?.subscribe(pollCardAnswerBClicks)

        pollCardAnswerC?.clicks()
                ?.takeUntil(childViewGroup.detaches())
                ?.map { childViewHolder }
                ?.subscribe(pollCardAnswerCClicks)

        pollCardAnswerD?.clicks()
                ?.takeUntil(childViewGroup.detaches())
                ?.map { childViewHolder }
                ?.subscribe(pollCardAnswerDClicks)


        view.tag = this

        // Taps on the whole row go to childItemClicks. A tap on one of the buttons above is
        // consumed by that button and does not reach this listener.
        view.clicks().takeUntil(childViewGroup.detaches()).map {
            childViewHolder
        }.subscribe(childItemClicks)

        return childViewHolder
    }


    /**
     * Only the category layout counts as a header type, so the factory's getParentViewType must
     * return this same id or headers would go through the child creation path.
     */
    override fun isParentViewType(viewType: Int): Boolean {
        return viewType == R.layout.row_case_category
    }

    /**
     * Reads the child from parentItem.cases, the same list getChildList returns, and lets the row
     * pick its type through the factory.
     */
    override fun getChildViewType(parentPosition: Int, childPosition: Int): Int {
        return parentList[parentPosition].parentItem.cases[childPosition].getViewType(evvoNiaTypeFactory)
    }

    override fun getParentViewType(position: Int): Int {
        return parentList[position].getViewType(evvoNiaTypeFactory)
    }

    /**
     * Rows ask for their type through the per-kind getters, and createViewHolder later receives
     * that same id with the inflated view, so both sides must agree on each id.
     */
    interface ViewHolderFactory {
        fun createViewHolder(viewType: Int, view: View): RecyclerView.ViewHolder
        fun getParentViewType(evvoNiaParentItem: EvvoNiaParentItem): Int
        fun getOthersChildViewType(evvoNiaOthersChildItem: OthersChildItem): Int
        fun getOwnChildViewType(evvoNiaOwnChildItem: OwnChildItem): Int
    }
}
