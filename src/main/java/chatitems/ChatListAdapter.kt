/*
 * Shows ChatListItem rows in the row_chat_item layout and reports taps through a subject. The list
 * is replaced whole through updateItems. It diffs the old list against the new one with the
 * supplied item callback, so RecyclerView redraws only inserted, removed, moved or changed rows.
 * The search adapter reuses the view holder and bindAvatar, so changes to the row layout or avatar
 * binding affect both lists.
 */
package chatitems

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import events.ViewEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.fenratix.android.R

/**
 * The chats, newest message first as given: name, last message and its time, and the avatar of
 * the first other participant. Taps are offered as events rather than handled here.
 */
class ChatListAdapter(
    private val context: Context?,
    private var items: List<ChatListItem>,
    private val callback: DiffUtil.ItemCallback<ChatListItem>,
) : RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {

    /**
     * Without a context, views are inflated with the parent's context.
     */
    constructor(items: List<ChatListItem>, callback: DiffUtil.ItemCallback<ChatListItem>) : this(null, items, callback)

    /**
     * A hot subject: a tap made while nobody is subscribed is lost.
     */
    private val events = PublishSubject.create<ViewEvent<ChatListItem>>()

    /**
     * One event per tap on a row.
     */
    fun itemEvents(): Observable<ViewEvent<ChatListItem>> = events

    /**
     * Shows the new list, redrawing only the rows the item callback finds changed.
     */
    fun updateItems(newItems: List<ChatListItem>) {
        // The old list is captured before items is swapped, because the diff callback reads
        // positions from both lists.
        val oldItems = items
        // calculateDiff runs on the calling thread, so a long list costs time on whatever thread
        // calls updateItems.
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size

            override fun getNewListSize() = newItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callback.areItemsTheSame(oldItems[oldItemPosition], newItems[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callback.areContentsTheSame(oldItems[oldItemPosition], newItems[newItemPosition])
        })
        // items must hold the new list before dispatching, because the notifications make
        // RecyclerView bind rows, and binding reads items.
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val inflater = LayoutInflater.from(context ?: parent.context)
        return ChatViewHolder(inflater.inflate(R.layout.row_chat_item, parent, false))
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = items[position].channel
        holder.title.text = chat.name
        holder.message.text = chat.lastMessage ?: ""
        // A time of 0 means there is no message yet, so the time stays blank. The text is set in
        // both branches, so a recycled row never keeps an old time.
        holder.time.text = if (chat.timeToken > 0) {
            DateUtils.getRelativeTimeSpanString(chat.timeToken)
        } else {
            ""
        }
        // The avatar comes from the first participant in the channel's list; with no participants,
        // bindAvatar shows the placeholder.
        holder.bindAvatar(chat.channel.participants.firstOrNull()?.avatarUrl)
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, because rows can
            // shift after updates without being rebound. NO_POSITION means the row is being
            // removed, and the tap is ignored.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                events.onNext(ViewEvent(items[current], current))
            }
        }
    }

    class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.chat_item_avatar)
        val title: TextView = view.findViewById(R.id.chat_item_title)
        val message: TextView = view.findViewById(R.id.chat_item_message)
        val time: TextView = view.findViewById(R.id.chat_item_time)

        /**
         * Without an avatar URL the placeholder stays.
         */
        fun bindAvatar(url: String?) {
            if (url.isNullOrEmpty()) {
                // clear cancels any load still pending for this recycled view, so an image meant
                // for an earlier row cannot replace the placeholder.
                Glide.with(avatar).clear(avatar)
                avatar.setImageResource(R.drawable.chat_avatar_placeholder)
            } else {
                Glide.with(avatar)
                    .load(url)
                    .placeholder(R.drawable.chat_avatar_placeholder)
                    .circleCrop()
                    .into(avatar)
            }
        }
    }
}
