/*
 * Supplies a RecyclerView with followers, where position 0 may be a link row instead of a user.
 * updateFollowingUsers puts a placeholder user with id "FOLLOW CASE" at the front unless the link
 * is hidden. getItemViewType turns position 0 into a follow or unfollow link depending on
 * isFollowing. onBindViewHolder fills link rows from strings chosen by whether the feed case was
 * created as a poll. setHideFollowCaseLink has to be called before updateFollowingUsers to change
 * whether the placeholder is added.
 */
package app.followers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.feed.UserConnectViewHolder
import recycler.BaseListAdapter
import holders.BaseViewHolder
import net.fenratix.android.R
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.utils.App

class FollowersAdapter(context: Context, private val followersListener: FollowersListener
) : BaseListAdapter<BasicUser, FollowerItem, BaseViewHolder<FollowerItem>>() {
    /**
     * The cached user id is read once, at construction. Rows showing that same user get connect
     * disabled.
     */
    private val currentUserId: String? = UserRepository.getCachedUser2(context).id
    var isFollowing: Boolean = false
        set
    private var hideFollowCaseLink = false

    private var feedCase: FeedCase? = null

    enum class ViewType {
        TYPE_FOLLOW_CASE_LINK,
        TYPE_UNFOLLOW_CASE_LINK,
        TYPE_FOLLOWER
    }

    interface FollowersListener : UserConnectViewHolder.UserConnectListener {
        fun onFollowCaseLinkClicked()
    }

    init {
        setHasStableIds(true)
    }

    // Inserts a placeholder user at the top that stands for the follow-case link row
    private fun addFollowCaseItem(models: MutableList<BasicUser>, id: String) {
        val followCase = BasicUser().apply { this.id = id }
        models.add(0, followCase)

    }

    /**
     * All users without an id share the empty-string key.
     */
    override fun getKey(model: BasicUser): Any {
        return model.id ?: ""
    }

    fun getModels(): MutableList<BasicUser> {
        return models
    }

    override fun createItem(model: BasicUser): FollowerItem {
        return FollowerItem(model)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseViewHolder<FollowerItem> {
        return when {
            viewType == ViewType.TYPE_FOLLOW_CASE_LINK.ordinal -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.row_link, viewGroup,
                        false
                    )
                FollowCaseLinkViewHolder(view, followersListener)
            }

            // Both link types inflate the same row layout; only the holder class differs.
            viewType == ViewType.TYPE_UNFOLLOW_CASE_LINK.ordinal -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.row_link, viewGroup,
                        false
                    )
                UnfollowLinkViewHolder(view)
            }

            else -> {
                /*  TYPE_FOLLOWER  */
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.row_network_user, viewGroup,
                        false
                    )
                // The true flag is handed to the connect row here; each user's enabled state is
                // set later, in onBindViewHolder.
                FollowerViewHolder(view, followersListener, true)
            }
        }

    }

    override fun onBindViewHolder(
        followerHolder: BaseViewHolder<FollowerItem>,
        pos: Int
    ) {
        // A null feed case counts as not a poll, so the case strings are used.
        val isPollingFeed = feedCase?.createdAs == "poll"

        // Link rows return before models[pos] is read, so the placeholder user is never bound as a
        // follower.
        if (followerHolder is UnfollowLinkViewHolder) {
            val resId = if (isPollingFeed) {
                R.string.feed_view_target_Youre_following_this_poll
            } else {
                R.string.feed_view_target_Youre_following_this_case
            }

            followerHolder.setLinkText(App.appContext.getString(resId))
            return
        }

        if (followerHolder is FollowCaseLinkViewHolder) {
            // Holders are recycled, so this clears any working state left by an earlier tap in
            // FollowCaseLinkViewHolder.
            followerHolder.setWorking(false)

            val textResId = if (isPollingFeed) {
                R.string.feed_view_target_no_followers_poll
            } else {
                R.string.feed_view_target_no_followers_html
            }

            followerHolder.setLinkText(App.appContext.getString(textResId))
            return
        }

        val user = models[pos]
        val isSelfConnectEnabled = user.id != currentUserId

        // Every holder that isn't a link holder was created as a FollowerViewHolder for
        // TYPE_FOLLOWER, so this cast holds.
        val viewHolder = followerHolder as FollowerViewHolder
        viewHolder.setConnectEnabled(isSelfConnectEnabled)
        viewHolder.setUser(user)
    }

    private val isFollowCaseLinkShown: Boolean
        get() = !hideFollowCaseLink

    private val isNotFollowing: Boolean
        get() = !isFollowing

    fun setFeedCase(feedCase: FeedCase) {
        this.feedCase = feedCase
    }

    fun updateFollowingUsers(models: MutableList<BasicUser>) {
        // A list that already holds the placeholder is submitted unchanged, so sending the current
        // list again adds no second link row.
        if(models.any { it.id == "FOLLOW CASE" }){
            submitList(models)
            return
        }
        // Example: [A, B] with the link shown becomes [FOLLOW CASE, A, B]. The caller's own list
        // is changed.
        if(!hideFollowCaseLink){
            addFollowCaseItem(models, "FOLLOW CASE")
        }

        submitList(models)
    }

    fun setHideFollowCaseLink(hideFollowCaseLink: Boolean) {
        this.hideFollowCaseLink = hideFollowCaseLink
    }

    /**
     * Sets the status on the existing user object in place. A position out of range is ignored
     * without error.
     */
    fun updateUserStatus(position: Int, connectionStatusString: String) {
        try {
            val user = models[position]
            user.connectionStatusString = connectionStatusString
            models[position] = user
        } catch (iOOBE: IndexOutOfBoundsException) {
        }
    }

    override fun getItemId(position: Int): Long {
        val id = models[position].id
        // A user with a null id gets item id 0.
        return (id?.hashCode() ?: 0).toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can become a link row, and only while the link is shown. isFollowing
        // picks the follow link when false and the unfollow link when true; for example, following
        // with the link shown gives TYPE_UNFOLLOW_CASE_LINK at 0.
        if (isNotFollowing && isFollowCaseLinkShown && position == 0) {
            return ViewType.TYPE_FOLLOW_CASE_LINK.ordinal
        } else if (isFollowing && isFollowCaseLinkShown && position == 0) {
            return ViewType.TYPE_UNFOLLOW_CASE_LINK.ordinal
        }
        return ViewType.TYPE_FOLLOWER.ordinal
    }
}
