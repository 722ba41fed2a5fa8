/*
 * model is a second getter for feedCase, and two items are equal exactly when their cases are
 * equal.
 */
package evvonia

import net.fenratix.android.cases.models.FeedCase

/**
 * One of the user's own cases, shown under a category of the profile case list.
 */
data class OwnChildItem(val feedCase: FeedCase) {
    val model: FeedCase
        get() = feedCase
}
