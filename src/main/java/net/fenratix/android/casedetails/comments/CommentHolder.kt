/*
 * Displays one comment row: the author thumbnail, a plain or HTML body, a short relative time, and
 * a like button with its count. Views are bound in init, and taps on the thumbnail, like button
 * and count are forwarded to the presenter. The adapter calls setPresenter and then bind. That
 * order gives the presenter its listener, case id, user and comment before any tap can reach it.
 * onComment repaints the like state, both during bind and when the presenter reports a change, and
 * onPostLike records analytics after the server confirms a like.
 */
package net.fenratix.android.casedetails.comments

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.analytics.Provider2
import app.casedetails.UrlRouterWebViewClient
import butterknife.BindView
import butterknife.ButterKnife
import feed.ui.PostInteractionListener
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BasicUser
import net.fenratix.android.cases.models.Case
import net.fenratix.android.core.util.hide
import net.fenratix.android.core.util.show
import net.fenratix.android.feed.liking.PostLikeReply
import net.fenratix.android.feed.models.Comment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.DateUtils
import net.fenratix.android.utils.DrawableUtils
import net.fenratix.android.utils.isNotEmpty
import net.fenratix.android.views.UserThumbnailView

/**
 * aCase supplies only the case id that is handed to each presenter, and listener is passed on to
 * that presenter.
 */
class CommentHolder constructor(
	itemView: View,
	private val aCase: Case,
	private val listener: CommentAdapter.Listener
) : BaseCommentHolder(itemView), PostInteractionListener {

	/**
	 * The view fields are nullable because ButterKnife fills them in init.
	 */
	@BindView(R.id.row_feed_comment_user_thumb)
	@JvmField
	var userView: UserThumbnailView? = null

	@BindView(R.id.row_feed_comment_text)
	@JvmField
	var lblComment: TextView? = null

	@BindView(R.id.row_feed_comment_html_text)
	@JvmField
	var lblRichTextComment: WebView? = null

	@BindView(R.id.row_feed_comment_created_time_text)
	@JvmField
	var createdAt: TextView? = null

	@BindView(R.id.ib_user_liked)
	@JvmField
	var ibUserLiked: ImageButton? = null

	@BindView(R.id.lbl_like_count)
	@JvmField
	var lblLikeCount: TextView? = null

	init {
		// Binding has to come before the click listeners are attached; otherwise the fields are
		// still null and the safe calls skip them silently.
		ButterKnife.bind(this, itemView)
		userView?.setOnClickListener { presenter.openUserProfile() }
		ibUserLiked?.setOnClickListener { presenter.toggleLike() }
		lblLikeCount?.setOnClickListener { presenter.openReply() }
	}

	override fun setPresenter(presenter: CommentPresenter) {
		super.setPresenter(presenter)
		// A case without an id passes an empty string as the case id.
		presenter.setListenerAndCaseId(listener, aCase.id ?: "")
	}

	@SuppressLint("SetTextI18n")
	fun bind(user: BasicUser, comment: Comment) {
		// This must run before any tap, because the presenter's comment is lateinit and toggleLike
		// or openReply would throw without it.
		presenter.setUserAndComment(user, comment)
		// A non-empty HTML body is rendered in the WebView, and the plain TextView is hidden.
		// Otherwise the plain body is shown and the WebView is hidden.
		if (comment.bodyHtml.isNotEmpty()) {
			lblComment?.hide()
			lblRichTextComment?.show()
			lblRichTextComment?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
			lblRichTextComment?.settings?.loadWithOverviewMode = true
			lblRichTextComment?.settings?.useWideViewPort = false
			// Link handling inside the HTML body is handed to UrlRouterWebViewClient.
			lblRichTextComment?.webViewClient = UrlRouterWebViewClient(lblRichTextComment!!.context)
			// The body is loaded as UTF-8 text/html, with a null base URL and a null history URL.
			lblRichTextComment?.loadDataWithBaseURL(
				null,
				comment.bodyHtml,
				"text/html",
				"UTF-8",
				null
			)
		} else {
			lblComment?.show()
			lblComment?.text = comment.body
			lblRichTextComment?.hide()
		}
		createdAt?.text = DateUtils.getShortTimeAgo(comment.createdAt)
		onComment(comment)
		bindUser(user)
	}

	override fun onComment(comment: Comment) {
		val drawable = VectorDrawableCompat.create(
			App.appContext.resources,
			R.drawable.ic_thumbs_up,
			null
		)
		if (drawable != null) {
			// Mutating gives this drawable its own state, so tinting it does not change other
			// drawables created from the same resource.
			drawable.mutate()
			if (comment.hasUserLiked) {
				ibUserLiked?.setImageDrawable(DrawableUtils.tintVectorDrawable(
					App.appContext,
					drawable,
					R.color.fenratix_color_primary_dark
				))
				lblLikeCount?.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary_dark))
			} else {
				ibUserLiked?.setImageDrawable(DrawableUtils.tintVectorDrawable(
					App.appContext,
					drawable,
					R.color.fenratix_color_secondary
				))
				lblLikeCount?.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_secondary))
			}
			// The count is hidden at zero or below. For example, a likeCount of 3 shows "3", and 0
			// hides the label.
			if (comment.likeCount > 0) {
				lblLikeCount?.text = comment.likeCount.toString()
				lblLikeCount?.visibility = View.VISIBLE
			} else {
				lblLikeCount?.visibility = View.GONE
			}
		}
	}

	override fun onPostLike(
		likeReply: PostLikeReply,
		caseId: String,
		commentId: String
	) {
		// The action label follows the like state confirmed by the server.
		val action = if (likeReply.hasUserLiked) {
			"Liked"
		} else {
			"Unliked"
		}
		// The label joins the case id and the comment id with a space. This event goes to the
		// third-party provider, and a separate comment-like event follows it.
		AnalyticsTracker.trackEventWithTargets(
			"Comment",
			action,
			"$caseId $commentId",
			Provider2.THIRD_PARTY
		)
		AnalyticsTracker.trackCommentLike(caseId, commentId, likeReply.hasUserLiked)
	}

	private fun bindUser(user: BasicUser?) {
		if (user != null) {
			userView?.setupWithDisplayable(user)
		}
	}
}
