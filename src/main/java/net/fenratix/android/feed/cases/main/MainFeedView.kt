/*
 * Adds a screen name getter to FeedView for the home feed screen.
 */
package net.fenratix.android.feed.cases.main

/**
 * The home feed screen, as its presenter and analytics see it.
 */
interface MainFeedView : FeedView {
    fun getScreenName(): String
}
