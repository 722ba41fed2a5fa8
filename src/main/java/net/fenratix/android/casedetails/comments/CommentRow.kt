/*
 * One adapter row: a comment row, or the load-more row when comment is null. Comment rows take
 * their id from the hash of the comment's id, and a null id gives 0.
 */
package net.fenratix.android.casedetails.comments

import net.fenratix.android.feed.models.Comment

class CommentRow constructor(val comment: Comment?) {

	val type = if (comment == null) {
		CommentAdapter.CommentViewType.TYPE_LOAD_MORE
	} else {
		CommentAdapter.CommentViewType.TYPE_COMMENT
	}

	fun stableId(): Long {
		if (type == CommentAdapter.CommentViewType.TYPE_COMMENT) {
			return (comment?.id?.hashCode() ?: 0).toLong()
		}
		// Fixed id shared by the load-more row
		return 1331201615
	}
}
