/*
 * Keeps a deduplicated, sorted list of comments for one commented feed entry and turns it into
 * adapter rows: the first comment, then a load-more row when fewer comments are held than the
 * entry's total, then the remaining comments. setFeedEntry resets the list from the entry's first
 * and latest comments, and appendComments merges further pages into it. View types are the
 * ordinals of CommentViewType, and item ids come from CommentRow.stableId. Comment rows are bound
 * with a user found through the listener or UserCache, and the load-more row's text depends on how
 * many comments are held.
 */
package net.fenratix.android.casedetails.comments

import android.view.LayoutInflater
import android.view.ViewGroup
import app.feed.UserConnectViewHolder
import mvp.ListAdapter
import net.fenratix.android.R
import net.fenratix.android.UserCache
import net.fenratix.android.api.BasicUser
import net.fenratix.android.cases.models.Case
import net.fenratix.android.feed.models.Comment
import net.fenratix.android.feed.models.CommentedFeedEntry
import net.fenratix.android.utils.App

class CommentAdapter constructor(private val listener: Listener
) : ListAdapter<CommentRow, CommentPresenter, BaseCommentHolder>() {

	private var loadMoreHolder: LoadMoreHolder? = null
	private var feedEntry: CommentedFeedEntry? = null
	private var comments = ArrayList<Comment>()

	init {
		// Stable ids come from getItemId, so each row's CommentRow.stableId must stay the same for
		// as long as that row exists.
		setHasStableIds(true)
	}

	interface Listener : UserConnectViewHolder.UserConnectListener, LoadMoreHolder.LoadMoreListener {
		fun onCommentsLoadError()
		fun findUser(userId: String): BasicUser?
		fun onReplyRequested(likeReply: Int, commentId: String)
	}

	/**
	 * contains relies on Comment equality to skip duplicates. Sorting and then reversing leaves
	 * the comment that is greatest under Comment.compareTo at index 0, and that comment becomes
	 * the top row.
	 */
	private fun addComments(vararg newComments: Comment) {
		for (comment in newComments) {
			if (!comments.contains(comment)) {
				comments.add(comment)
			}
		}
		comments.sortWith(Comparator<Comment> { comment1, comment2 ->
			comment1.compareTo(comment2)
		})
		comments.reverse()
	}

	private fun rebuildRows() {
		val f = feedEntry
		if (f != null) {
			val values = ArrayList<Comment>()
			if (feedEntry != null) {
				values.addAll(comments)
			}
			if (values.size > 0) {
				// Example: with 3 comments held and commentsTotal 10, the rows become [c0,
				// load-more, c1, c2]. With 10 of 10, the load-more row is left out.
				val loadMore = values.size < f.commentsTotal
				rows.clear()
				addRow(CommentRow(values.removeAt(0)))
				if (loadMore) {
					addRow(CommentRow(null))
				}
				for (comment in values) {
					addRow(CommentRow(comment))
				}
			}
		}
	}

	override fun createPresenter(model: CommentRow) = CommentPresenter(model)

	override fun getModelKey(model: CommentRow) = model.stableId()

	fun resetLoadMore() {
		loadMoreHolder?.setLoading(false)
	}

	override fun onBindViewHolder(holder: BaseCommentHolder, position: Int) {
		holder.setPresenter(getPresenter(getItem(position)))
		val comment = rows[position].comment
		if (rows[position].type == CommentViewType.TYPE_COMMENT && comment != null) {
			// The listener's lookup is tried first and UserCache second. If neither finds the
			// author, the holder gets its presenter but the comment itself is not bound.
			val user = listener.findUser(comment.createdBy) ?: UserCache.getUser(comment.createdBy)
			if (user != null) {
				(holder as CommentHolder).bind(user, comment)
			}
		} else {
			// Example: with 15 comments held, 15 + 20 = 35. A total of 30 shows the load-all text,
			// and a total of 50 shows the load-more text.
			val commentCount = comments.size + 20
			(holder as LoadMoreHolder).showText(
				if (commentCount >= feedEntry!!.commentsTotal) {
					App.appContext.getString(R.string.feed_view_target_load_all_comments)
				} else {
					App.appContext.getString(R.string.feed_view_target_load_more_comments)
				}
			)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCommentHolder {
		val context = parent.context
		// viewType is the ordinal returned by getItemViewType, so indexing values() maps it back
		// to the enum.
		when (CommentViewType.values()[viewType]) {
			CommentViewType.TYPE_COMMENT -> return CommentHolder(
				LayoutInflater.from(context).inflate(
					R.layout.row_feed_comment, parent, false
				),
				feedEntry?.let { it.target as Case } ?: Case(),
				listener
			)
			CommentViewType.TYPE_LOAD_MORE -> {
				// A reference to the latest load-more holder is kept so that resetLoadMore can
				// clear its working state.
				loadMoreHolder = LoadMoreHolder(
					LayoutInflater.from(context).inflate(
						R.layout.row_link, parent, false
					),
					listener
				)
				return loadMoreHolder as LoadMoreHolder
			}
		}
	}

	fun setFeedEntry(feedEntry: CommentedFeedEntry?) {
		this.feedEntry = feedEntry
		if (feedEntry != null) {
			// A fresh list drops any comments kept from the previous feed entry.
			comments = ArrayList<Comment>()
			if (feedEntry.firstComment != null) {
				addComments(feedEntry.firstComment!!)
			}
			appendComments(feedEntry.latestComments)
			rebuildRows()
			// setFeedEntry is the only method here that notifies the RecyclerView of the change.
			notifyDataSetChanged()
		}
	}

	override fun getItemCount(): Int {
		return rows.size
	}

	override fun getItemId(position: Int): Long {
		return rows[position].stableId()
	}

	override fun getItemViewType(position: Int): Int {
		return rows[position].type.ordinal
	}

	fun appendComments(latestComments: List<Comment>?) {
		if (latestComments != null && latestComments.isNotEmpty()) {
			addComments(*latestComments.toTypedArray())
			rebuildRows()
		}
	}

	enum class CommentViewType {
		TYPE_COMMENT, TYPE_LOAD_MORE
	}
}
