/*
 * Holds the state of one comment row and handles its actions. These are an optimistic like toggle
 * that the server reply then confirms or reverts, a reply request, and opening the author's
 * profile through the adapter listener. The holder sets caseId and listener in
 * setListenerAndCaseId, and user and comment in setUserAndComment. Because caseId and comment are
 * lateinit, any action taken before both setters have run throws.
 */
package net.fenratix.android.casedetails.comments

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import app.rx.ReplyObserver
import feed.ui.PostInteractionListener
import mvp.ListPresenter
import net.fenratix.android.api.BasicUser
import net.fenratix.android.feed.liking.PostLikeReply
import net.fenratix.android.feed.models.Comment
import net.fenratix.android.feed.repo.FeedRepository

class CommentPresenter constructor(model: CommentRow) :
	ListPresenter<CommentRow, PostInteractionListener>() {

	private lateinit var caseId: String
	private var listener: CommentAdapter.Listener? = null
	private var user: BasicUser? = null
	private lateinit var comment: Comment

	init {
		setModel(model)
	}

	override fun onUnbind() {

	}

	fun toggleLike() {
		comment.hasUserLiked = !comment.hasUserLiked
		// Example: unliked with 4 likes becomes liked with 5, and the view is repainted before the
		// request is sent.
		comment.likeCount += if (!comment.hasUserLiked) -1 else 1
		view?.onComment(comment)
		sendLike(caseId, comment.id ?: "")
	}

	fun openReply() {
		if (listener != null) {
			listener?.onReplyRequested(
				comment.likeCount,
				comment.id ?: ""
			)
		}
	}

	fun openUserProfile() {
		if (view != null) {
			// The view is cast to RecyclerView.ViewHolder to get its adapter position.
			listener?.onUserClicked(user, (view as RecyclerView.ViewHolder?)!!.adapterPosition)
		}
	}

	@SuppressLint("CheckResult")
	private fun sendLike(caseId: String, commentId: String) {
		// The subscription is added to disposables, which ListPresenter holds for this presenter.
		disposables.add(FeedRepository.postLike(caseId, commentId)
			.subscribeWith(object : ReplyObserver<PostLikeReply>() {
				override fun onNext(likeReply: PostLikeReply) {
					// The values from the server replace the optimistic ones.
					comment.hasUserLiked = likeReply.hasUserLiked
					comment.likeCount = likeReply.likeCount
					view?.onComment(comment)
					view?.onPostLike(likeReply, caseId, commentId)
				}

				override fun onError(throwable: Throwable) {
					// Undo the optimistic like toggle
					comment.hasUserLiked = !comment.hasUserLiked
					comment.likeCount += if (!comment.hasUserLiked) -1 else 1
					view?.onComment(comment)
					listener?.onCommentsLoadError()
				}

				override fun onComplete() {

				}
			}))
	}

	fun setUserAndComment(user: BasicUser, comment: Comment) {
		this.user = user
		this.comment = comment
	}

	fun setListenerAndCaseId(listener: CommentAdapter.Listener, caseId: String) {
		this.listener = listener
		this.caseId = caseId
	}
}
