/*
 * Binds a feed card for a case or poll: author thumbnail, follow and share buttons, a
 * recommendation reason, a new-comment badge, a statistics line, a poll card and a row of avatar
 * thumbnails. Views are looked up in the item view on every bind, and visibility and text are
 * reset on each branch so that a recycled view does not keep an earlier card's state.
 * setupThumbnails must run on the item view before bindThumbnails, because it creates the
 * thumbnail views and the cache of their image URLs. bindFeedEntry and bindThumbnails both read
 * maxThumbnails, so the follower count and the thumbnail row agree on how many users are pictured.
 */
package casecard

import android.content.pm.LabeledIntent
import android.content.res.Resources
import android.graphics.Point
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.casedetails.UrlRouterWebViewClient
import com.google.android.material.textview.MaterialTextView
import net.fenratix.android.R
import net.fenratix.android.UserCache
import net.fenratix.android.api.BaseIdentifiable
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.cases.models.BaseCase
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.invitetotarget.InviteToTargetActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.ShareReceiver
import net.fenratix.android.utils.loadProfileImage
import net.fenratix.android.views.PollCardView
import com.makeramen.roundedimageview.RoundedImageView
import net.fenratix.android.views.UserThumbnailView

/**
 * Keeps per-instance state between calls: the thumbnail views and their URL cache, the thumbnail
 * limit and whether the last bound entry was a poll.
 */
class FeedCaseCardBinder {
    /**
     * Upper bound on avatar thumbnails; the default of 20 holds until computeThumbnailCount
     * replaces it.
     */
    private var maxThumbnails = 20
    private lateinit var thumbnails: Array<ImageView>

    // Last image URL loaded into each thumbnail, so unchanged images are not reloaded
    private var thumbnailUrls: Array<String?>? = null

    /**
     * Set at the start of each bindFeedEntry and used to pick poll or case wording for the button
     * labels.
     */
    private var isPoll = false
    /**
     * Rebuilds the thumbnail row from scratch; the view count comes from the screen width, so it
     * must run before bindThumbnails, which reads the lateinit array.
     */
    fun setupThumbnails(itemView: View) {
        val layout = itemView.findViewById(R.id.colleagues_profile_pic_layout) as LinearLayout
        val screenSize: Point = App.getInstance().screenSize
        val resources = App.getAppContext().resources
        // Updates maxThumbnails, which the array size below depends on, so it has to run first.
        computeThumbnailCount(screenSize.x, resources)
        // Clears earlier thumbnails so that calling setup again does not stack a second row.
        layout.removeAllViews()
        thumbnails = Array<ImageView>(maxThumbnails) {
            val imageView = RoundedImageView(itemView.context)
            // 30dp converted to pixels with the item view's display metrics; 5dp of right margin
            // separates the thumbnails.
            val thumbSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f,
                itemView.resources.displayMetrics
            ).toInt()
            val spacing =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, itemView.resources.displayMetrics)
                    .toInt()
            val params = LinearLayout.LayoutParams(thumbSize, thumbSize)
            params.setMargins(0, 0, spacing, 0)
            imageView.layoutParams = params
            imageView.adjustViewBounds = true
            layout.addView(imageView)
            // A corner radius equal to the full side is more than half of it, so each thumbnail is
            // drawn as a circle.
            imageView.setCornerRadius(thumbSize.toFloat())
            imageView
        }
        // Starts with all entries null so that the first bindThumbnails loads every image.
        thumbnailUrls = arrayOfNulls<String>(thumbnails.size)
    }

    /**
     * Fits as many thumbnail slots as the width allows after the outer margins, then subtracts
     * two; for example width 1080, margin 48, distance 24 and size 96 give (1080 - 96) / 120 = 8
     * (integer division), so maxThumbnails becomes 6.
     */
    fun computeThumbnailCount(width: Int, resources: Resources) {
        val margin = resources.getDimension(R.dimen.view_margin_normal).toInt()
        val distance = resources.getDimension(R.dimen.view_margin_small).toInt()
        val size = resources.getDimension(R.dimen.thumbnail_size).toInt()
        maxThumbnails = (width - margin * 2) / (size + distance) - 2
    }

    /**
     * Only when the current user created the case and its visibility is INVITE does the share get
     * an extra entry that opens InviteToTargetActivity; every other case is shared with no extra
     * intents.
     */
    private fun shareCase(view: View, fc: FeedCase, shareSource: String) {
        if (fc.createdBy == UserRepository.getCachedUser2(view.context).id &&
            CaseVisibility.INVITE.shortName == fc.visibility
        ) {
            val inviteFromFenratix =
                InviteToTargetActivity.createIntentForCase(view.context, fc.toCase(), true)
            // Restricting the package makes the extra entry open this app's invite screen,
            // labelled with the app name string and launcher icon.
            inviteFromFenratix.setPackage(view.context.packageName)
            val extraIntents = arrayOf(
                LabeledIntent(
                    inviteFromFenratix,
                    view.context.packageName,
                    view.context.getString(R.string.invite_on_fenratix),
                    R.mipmap.ic_launcher
                )
            )
            ShareReceiver.shareTarget(fc, view.context, extraIntents, shareSource)
        } else {
            ShareReceiver.shareTarget(fc, view.context, null, shareSource)
        }
    }

    /**
     * Shows the HTML reason in the WebView when there is one and the layout has a WebView,
     * otherwise the plain reason in the TextView. If the plain TextView is missing and the HTML
     * path is not taken, neither view is changed.
     */
    fun bindRecommendedFor(itemView: View, reasonHtml: String?, reasonText: String?) {
        val textView = itemView.findViewById(R.id.case_recommended_for) as TextView?
        val webView = itemView.findViewById(R.id.case_recommended_for_webview) as WebView?

        val finalText = reasonHtml
        if (finalText == null || finalText.isEmpty() || webView == null) {
            if (textView != null) {
                webView?.visibility = View.GONE
                // A null or empty plain reason hides the TextView rather than leaving it empty.
                if (!TextUtils.isEmpty(reasonText)) {
                    textView.visibility = View.VISIBLE
                    textView.text = reasonText
                } else {
                    textView.visibility = View.GONE
                }
            }
        } else {
            textView?.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // The client is set before loading so it is already in place for the page loaded on
            // the next line; the base URL is null.
            webView.webViewClient = UrlRouterWebViewClient(itemView.context)
            webView.loadDataWithBaseURL(null, finalText, "text/html", "UTF-8", null)
        }
    }

    /**
     * Binds one feed entry; aCase must be a FeedCase, as the cast fails for any other BaseTarget.
     * Follow and share labels are only set when the creator is in UserCache, so on a cache miss
     * they keep the text from the previous bind.
     */
    fun bindFeedEntry(
        itemView: View,
        aCase: BaseTarget,
        shareSource: String,
        pollStatisticsStrings: ArrayList<String>
    ) {
        val commentCountView = itemView.findViewById(R.id.row_feed_list_entry_new_comments) as TextView
        val fc = aCase as FeedCase
        val followerCountView = itemView.findViewById(R.id.tv_number_of_other_followers) as TextView
        val pollPill = (itemView.findViewById(R.id.cpnFeedListEntryPollHeader)) as MaterialTextView?
        val followButton = itemView.findViewById(R.id.btn_follow) as Button
        val shareButton = itemView.findViewById(R.id.btn_share) as Button
        isPoll = "poll" == fc.createdAs
        bindRecommendedFor(itemView, fc.reasonHtml, fc.reason)
        val user = UserCache.getUser(fc.createdBy)
        if (user != null) {
            val thumbnailView =
                itemView.findViewById(R.id.feed_user_thumbnail) as UserThumbnailView
            thumbnailView.setupWithDisplayable(user)
            val currentUser: BaseIdentifiable = UserRepository.getCachedUser2(itemView.context)
            // The current user's own entry hides the follow button, and a private one relabels the
            // share button to change visibility.
            if (currentUser.id != null && user.id == currentUser.id) {
                followButton.visibility = View.GONE
                if (CaseVisibility.PRIVATE.shortName == fc.visibility) {
                    val changeButton =
                        itemView.findViewById(R.id.btn_share) as Button
                    changeButton.setText(if (isPoll) R.string.case_card_change_poll_visibility else R.string.case_card_change_case_visibility)
                } else {
                    shareButton.setText(if (isPoll) R.string.case_card_share_poll else R.string.case_card_share_case)
                }
                followButton.setText(R.string.case_card_unfollow)
            } else {
                shareButton.setText(if (isPoll) R.string.case_card_share_poll else R.string.case_card_share_case)
                followButton.visibility = View.VISIBLE
                // A null followsTarget counts as not followed.
                if (fc.followsTarget == true) {
                    followButton.setText(R.string.case_card_unfollow)
                } else {
                    followButton.setText(if (isPoll) R.string.case_card_follow_poll else R.string.case_card_follow)
                }
            }
        }

        // The listener captures this entry and shareSource, so each rebind replaces it.
        shareButton.setOnClickListener { onShareClick(this, itemView, fc, shareSource, it) }
        if (fc.newCommentCount > 0) {
            commentCountView.visibility = View.VISIBLE
            commentCountView.text = itemView.context.resources.getQuantityString(
                R.plurals.plurals_case_new_comments,
                fc.newCommentCount,
                fc.newCommentCount
            )
            // A followed entry gets the red badge; otherwise, including a null followsTarget, the
            // dark blue one.
            commentCountView.setBackgroundResource(
                if (fc.followsTarget == true) R.drawable.shape_rounded_edges_red_background else R.drawable.shape_rounded_edges_dark_blue_background_card_comments
            )
        } else {
            commentCountView.visibility = View.GONE
        }

        showStatistics(itemView, fc, pollStatisticsStrings)
        // The thumbnail row can show at most maxThumbnails users, so only followers beyond that
        // are counted as extra; for example 25 followers with 10 user ids and maxThumbnails 6
        // gives thumbs 6 and an extra count of 19.
        val shown = if (fc.userIds == null) 0 else fc.userIds!!.size
        val thumbs = minOf(shown, maxThumbnails)
        val followers: Int = if (fc.followerCount == null) 0 else fc.followerCount!!
        if (followers > 0) {
            followerCountView.visibility = View.VISIBLE
            val additionalText =
                if (followers > thumbs) itemView.context.getString(
                    R.string.feed_list_number_extra_followers,
                    Logger.formatCount(followers - thumbs)
                ) else ""
            followerCountView.setText(additionalText)
        } else {
            followerCountView.visibility = View.GONE
        }

        CaseHeaderHelper.bindHeader(fc, pollPill!!, itemView.context)
        val imageLayout: RelativeLayout = itemView.findViewById(R.id.rlFeedListEntryImage)
        val pollCard: PollCardView = itemView.findViewById(R.id.pcvFeedListEntry)
        // Only polls with at least two answers get the poll card. Other cases hide the poll card
        // and show the title again, since a recycled view may come from an earlier poll.
        if (isPoll && fc.poll != null && fc.poll!!.answer.size > 1) {
            pollCard.visibility = View.VISIBLE
            pollCard.setQuestion(fc.poll!!.question)
            pollCard.setAnswers(fc.poll!!)
            imageLayout.visibility = if (fc.imageOrAvatarUrl != null) View.VISIBLE else View.GONE
            val titleTextView =
                itemView.findViewById(R.id.tv_case_title) as TextView
            // INVISIBLE keeps the title's space in the layout while the poll card is shown, unlike
            // GONE.
            titleTextView.visibility = View.INVISIBLE
        } else {
            pollCard.visibility = View.GONE
            (itemView.findViewById(R.id.tv_case_title) as TextView).visibility = View.VISIBLE
        }

        // Runs after the labels are set and hides the share button unless canShare is true, a null
        // counting as false.
        updateShareButton(itemView, fc)
        val thumbnailView =
            itemView.findViewById(R.id.feed_user_thumbnail) as UserThumbnailView
        val caseTitleTextView =
            itemView.findViewById(R.id.tv_case_title) as TextView
    }

    private fun onShareClick(binder: FeedCaseCardBinder, view: View, fc: FeedCase, shareSource: String, button: View) {
        binder.shareCase(view, fc, shareSource)
    }

    /**
     * Builds up to three statistic strings in this order: the caller's poll strings, then comments
     * taken from rank, then views and followers for anything not created as a poll. For example a
     * non-poll with rank 3, 10 views, 2 followers and an empty list gives three items joined with
     * the three-item template.
     */
    private fun showStatistics(view: View, fc: FeedCase, list: ArrayList<String>) {
        val stats = ArrayList<String>()
        val comments: Int = fc.rank
        val followers: Int = fc.followerCount!!
        val views: Int = fc.viewCount!!

        stats.addAll(list)

        if (comments > 0) {
            val commentsStr = view.context.resources.getQuantityString(
                R.plurals.plurals_case_comments,
                comments,
                comments
            )
            stats.add(commentsStr)
        }

        // Polls show only the caller's strings and the comment count.
        if (fc.createdAs != "poll") {
            if (views > 0) {
                val viewStr = view.context.resources.getQuantityString(
                    R.plurals.plurals_case_views,
                    views,
                    views
                )
                stats.add(viewStr)
            }
            if (followers > 0) {
                val watchStr = view.context.resources.getQuantityString(
                    R.plurals.plurals_case_followers,
                    followers,
                    followers
                )
                stats.add(watchStr)
            }
        }

        val statsText = view.findViewById(R.id.lblOtherLargeCaseVhStatistics) as TextView
        // Only one to three items make the line visible; with more than three, neither the text
        // nor the visibility is changed here.
        if (stats.size in 1..3) statsText.visibility = View.VISIBLE
        if (stats.size == 0) {
            statsText.visibility = View.GONE
        } else if (stats.size == 1) {
            statsText.text = stats[0]
        } else if (stats.size == 2) {
            var template: String = view.context.getString(R.string.case_card_statistics_2_items)
            val text: String = String.format(template, stats[0], stats[1])
            statsText.text = text
        } else if (stats.size == 3) {
            var template: String = view.context.getString(R.string.case_card_statistics_3_items)
            val text: String = String.format(template, stats[0], stats[1], stats[2])
            statsText.text = text
        }

        val recommendedForTextView =
            view.findViewById(R.id.case_recommended_for) as TextView
        val recommendedFor =
            view.findViewById(R.id.case_recommended_for_webview) as WebView
    }

    /**
     * Fills the thumbnail row from the entry's user ids in order; an id missing from UserCache
     * leaves its slot hidden, and the whole container is hidden when no slot is shown. Slots
     * beyond the list size are hidden too.
     */
    fun bindThumbnails(itemView: View, feedCase: FeedCase, thumbnailAction: (String) -> Unit) {
        val users = feedCase.userIds

        var hide = true
        for (i in thumbnails.indices) {
            val thumbnail: ImageView = thumbnails[i]
            // Cleared first so that a hidden slot keeps no click handler from an earlier entry.
            thumbnail.setOnClickListener(null)
            var show = false
            if (users != null && i < users.size) {
                val user = UserCache.getUser(users[i])
                if (user != null) {
                    show = true
                    hide = false
                    val imageUrl = user.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB)
                    val cachedUrl: String? = thumbnailUrls?.get(i)
                    // An image is only loaded when its URL differs from the one last loaded into
                    // the same slot, so rebinding the same entry does not reload every avatar.
                    if (cachedUrl == null || cachedUrl != imageUrl) {
                        thumbnailUrls?.set(i, imageUrl)
                        thumbnail.loadProfileImage(imageUrl)
                    }
                    // Clicks pass the user's id to thumbnailAction; onThumbnailClick skips users
                    // whose id is null.
                    thumbnail.setOnClickListener {
                        onThumbnailClick(
                            user,
                            thumbnailAction,
                            it
                        )
                    }
                }
            }
            thumbnail.visibility = if (show) View.VISIBLE else View.GONE
        }

        itemView.findViewById<LinearLayout>(R.id.case_interested_container).visibility =
            if (hide) View.GONE else View.VISIBLE
    }

    private fun onThumbnailClick(user: BasicUser, l: (String) -> Unit, view: View) {
        val userId = user.id
        if (userId != null) {
            l.invoke(userId)
        }
    }

    /**
     * Also reached on cases that were relabelled above, so canShare decides the final visibility
     * of the share button.
     */
    private fun updateShareButton (itemView: View, bc: BaseCase) {
        val shareButton =
            itemView.findViewById(R.id.btn_share) as Button
        val visibility: Int = if (bc.canShare == true) View.VISIBLE else View.GONE
        shareButton.visibility = visibility
    }

}
