/*
 * model returns the same FeedCase as feedCase, and equality and hashing come from that case alone.
 */
package evvonia

import net.fenratix.android.cases.models.FeedCase

/**
 * A case by another user, shown under a category of the profile case list.
 */
data class OthersChildItem(val feedCase: FeedCase) {
    val model: FeedCase
        get() = feedCase
}
