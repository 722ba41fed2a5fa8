/*
 * Renders connection rows with a ListAdapter. It picks one of four view types from each row's
 * class and diffs updates with ConnectionItemDiff. Click listeners are attached once, when each
 * holder is created, and emit into a shared PublishSubject that callers reach through clicks().
 * User taps carry the holder's position at tap time. All text rows share one holder class, which
 * finds its TextView by an id given for each layout.
 */
package connections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.fenratix.android.R
import net.fenratix.android.views.UserThumbnailView

/**
 * The connections list: an invite row, then users under their letter headers, or a message row
 * when there is nothing to show. Taps on the invite and user rows come out of clicks(); a tap on
 * the message row runs onInvite, since an empty list is the place to invite colleagues.
 */
class ConnectionsAdapter(
    private val onInvite: () -> Unit,
    items: List<Visitable>,
    diff: ConnectionItemDiff
) : ListAdapter<Visitable, RecyclerView.ViewHolder>(diff) {

    /**
     * A PublishSubject delivers only to current subscribers, so taps made before anyone subscribes
     * to clicks() are lost. It is typed Any because it carries both InviteClickEvent and
     * UserClickEvent.
     */
    private val clickSubject = PublishSubject.create<Any>()

    init {
        // The initial rows go through the normal ListAdapter path, as later updates through
        // submitList do.
        submitList(items)
    }

    fun clicks(): Observable<Any> = clickSubject

    /**
     * Any row class other than the three named ones, such as EmptyVisitable, gets TYPE_EMPTY.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is InviteVisitable -> TYPE_INVITE
        is HeaderVisitable -> TYPE_HEADER
        is UserVisitable -> TYPE_USER
        else -> TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // The invite listener is set once at creation. Its position doesn't matter, because
            // the event carries no data.
            TYPE_INVITE -> TextRowHolder(inflater.inflate(R.layout.row_network_section, parent, false), R.id.network_section_title).also { holder ->
                holder.itemView.setOnClickListener { clickSubject.onNext(InviteClickEvent) }
            }
            TYPE_HEADER -> TextRowHolder(inflater.inflate(R.layout.row_subtitle, parent, false), R.id.lblRowSubtitle)
            TYPE_USER -> UserRowHolder(inflater.inflate(R.layout.row_network_user, parent, false)).also { holder ->
                holder.itemView.setOnClickListener {
                    // The position is read at tap time because the holder may have moved. During a
                    // removal or layout pass it is NO_POSITION, and the tap is dropped.
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                        clickSubject.onNext(UserClickEvent(holder.adapterPosition))
                    }
                }
            }
            else -> TextRowHolder(inflater.inflate(R.layout.row_empty, parent, false), R.id.empty_text_view).also { holder ->
                holder.itemView.setOnClickListener { onInvite() }
            }
        }
    }

    /**
     * The casts rely on getItemViewType pairing each row class with the holder created for it. A
     * row class not listed here binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is InviteVisitable -> (holder as TextRowHolder).text.text = item.item.title
            is HeaderVisitable -> (holder as TextRowHolder).text.text = item.item.title
            is EmptyVisitable -> (holder as TextRowHolder).text.text = item.item.title
            is UserVisitable -> (holder as UserRowHolder).thumbnail.setupWithDisplayable(item.item.user)
        }
    }

    private class TextRowHolder(view: View, textId: Int) : RecyclerView.ViewHolder(view) {
        /**
         * The !! turns a view id missing from the layout into a crash when the holder is created.
         */
        val text: TextView = view.findViewById<TextView>(textId)!!
    }

    private class UserRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: UserThumbnailView = view.findViewById<UserThumbnailView>(R.id.network_user_thumbnail_view)!!

        /**
         * The container is hidden once at creation, and binding never touches it, so it stays
         * hidden through recycling. The ?. skips layouts that lack the container.
         */
        init {
            // Connecting is done from the profile; this list only opens it.
            view.findViewById<View>(R.id.network_user_connect_container)?.visibility = View.GONE
        }
    }

    /**
     * View type ids. Only their being distinct matters.
     */
    companion object {
        private const val TYPE_INVITE = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_USER = 2
        private const val TYPE_EMPTY = 3
    }
}
