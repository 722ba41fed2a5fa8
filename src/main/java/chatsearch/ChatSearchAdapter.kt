/*
 * Shows ChatSearchItem results with the chat list's row layout and ChatListAdapter's view holder,
 * so both lists look alike. The results live in an AsyncListDiffer that compares them with the
 * supplied callback, and positions and bound items are always read from its currentList. Taps go
 * out through a subject as events carrying the item and its position.
 */
package chatsearch

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import chatitems.ChatListAdapter
import events.ViewEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.fenratix.android.R

/**
 * Search results of the chat screens, in the row layout of the chat list. Taps are offered as
 * events rather than handled here.
 */
class ChatSearchAdapter(
    private val context: Context,
    items: List<ChatSearchItem>,
    callback: DiffUtil.ItemCallback<ChatSearchItem>,
) : RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {

    /**
     * The differ sends the change notifications to this adapter itself, so no notify calls are
     * made here.
     */
    private val differ = AsyncListDiffer(this, callback)
    private val events = PublishSubject.create<ViewEvent<ChatSearchItem>>()

    init {
        differ.submitList(items)
    }

    /**
     * One event per tap on a result.
     */
    fun itemEvents(): Observable<ViewEvent<ChatSearchItem>> = events

    override fun getItemCount(): Int = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListAdapter.ChatViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_chat_item, parent, false)
        return ChatListAdapter.ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChatListAdapter.ChatViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.title.text = item.title
        holder.message.text = item.subtitle ?: ""
        // Results have no time; clearing the field keeps a recycled row from showing a chat's
        // time.
        holder.time.text = ""
        holder.bindAvatar(item.avatarUrl)
        holder.itemView.setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                // Read at tap time from the differ's current list, which may have changed since
                // this row was bound.
                events.onNext(ViewEvent(differ.currentList[current], current))
            }
        }
    }
}
