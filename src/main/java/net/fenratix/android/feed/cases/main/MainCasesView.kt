/*
 * Implementations take the activity and messages badge counts and report a screen name.
 */
package net.fenratix.android.feed.cases.main

/**
 * The home feed screen: besides the feed it shows the activity and messages badges in its toolbar.
 */
interface MainCasesView {
    fun setFeedBadgeCount(count: Int)

    fun setMessagesBadgeCount(count: Int)

    fun screenName(): String
}
