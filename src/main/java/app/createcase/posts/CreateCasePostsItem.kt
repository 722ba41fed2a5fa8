package app.createcase.posts

import net.fenratix.android.feed.models.FeedTarget

/**
 * One group of the user's posts (unsaved, published or drafts) and how many posts it holds.
 */
data class CreateCasePostsItem(
    val publishingStatus: FeedTarget.PublishingStatus,
    val count: Int
)
