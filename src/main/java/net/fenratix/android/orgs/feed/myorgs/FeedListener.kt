/*
 * Forwards each of the adapter's three row callbacks unchanged to the fragment it was built with,
 * one call per click, so the adapter depends only on the GroupActionListener interface.
 */
package net.fenratix.android.orgs.feed.myorgs

import net.fenratix.android.orgs.models.GroupEntry

/**
 * Routes the clicks on a feed's rows to the feed fragment: a tap on a row goes to onEntryClicked,
 * the row's buttons to the fragment's own handlers.
 */
class FeedListener(private val feed: MyGroupsFeedFrag) : GroupFeedAdapter.GroupActionListener {

    override fun onGroupClicked(entry: GroupEntry) {
        feed.onEntryClicked(entry)
    }

    override fun onActionClicked(entry: GroupEntry) {
        feed.onActionClicked(entry)
    }

    override fun onDetailsClicked(entry: GroupEntry) {
        feed.onDetailsClicked(entry)
    }
}
