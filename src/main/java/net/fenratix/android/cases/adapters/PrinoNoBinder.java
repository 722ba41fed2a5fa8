/*
 * Matches CaseListAdapter's bindFeedItem when its row type is BaseFeedViewHolder, so such an
 * adapter can implement it.
 */
package net.fenratix.android.cases.adapters;

import net.fenratix.android.cases.viewholders.BaseFeedViewHolder;

/**
 * Binds the case rows of a feed, so the case presenters can have their row drawn again.
 */
public interface PrinoNoBinder {

    void bindFeedItem(BaseFeedViewHolder holder, int position);
}
