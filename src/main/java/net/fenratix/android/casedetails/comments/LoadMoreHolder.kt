/*
 * A button row that asks the listener for more comments. A tap puts the button into its working
 * state and is ignored while it stays working, until setLoading(false), called through
 * CommentAdapter.resetLoadMore, clears it. The like callbacks do nothing here.
 */
package net.fenratix.android.casedetails.comments

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import net.fenratix.android.R
import net.fenratix.android.feed.liking.PostLikeReply
import net.fenratix.android.feed.models.Comment
import net.fenratix.android.views.ServerButton

class LoadMoreHolder (
	itemView: View,
	private val listener: LoadMoreListener
) : BaseCommentHolder(itemView), View.OnClickListener {

	private val button: ServerButton

	init {
		button = itemView.findViewById(R.id.btnRowLink)
		button.setWorkingAlpha(255)
		button.setOnClickListener(this)
	}

	@SuppressLint("SetTextI18n")
	fun showText(text: String) {
		// The text goes through Html.fromHtml, so markup in the string resource is rendered.
		this.button.text = Html.fromHtml(text)
	}

	fun setLoading(value: Boolean) {
		this.button.setWorking(value)
	}

	override fun onClick(v: View) {
		if (!button.isWorking) {
			setLoading(true)
			listener.onLoadMoreRequested(this)
		}
	}

	interface LoadMoreListener {
		fun onLoadMoreRequested(holder: LoadMoreHolder)
	}

	override fun onComment(comment: Comment) {

	}

	override fun onPostLike(
		likeReply: PostLikeReply,
		caseId: String,
		commentId: String
	) {

	}
}
