/*
 * Finishes a follow toggle started from a feed row. When the repository reply arrives it logs an
 * analytics event, flips the entry's followed flag and rebinds the same holder using the adapter's
 * shared followedIds and allFollowed. Completion and errors are ignored, so a failed request
 * leaves the row as it was.
 */
package app.feed.adapter;

import app.rx.ReplyObserver;

import app.analytics.Provider2;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.feed.models.GenericFeedEntry;

import app.feed.FeedCaseViewHolder;

class FollowObserver extends ReplyObserver<FollowReply> {
    final GenericFeedEntry feedEntry;
    final FeedCaseViewHolder holder;
    final FeedAdapter adapter;

    FollowObserver(FeedAdapter adapter, GenericFeedEntry feedEntry, FeedCaseViewHolder holder) {
        this.adapter = adapter;
        this.feedEntry = feedEntry;
        this.holder = holder;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(FollowReply followReply) {
        // The event name comes from the state before the flip, so an entry that is followed logs
        // Unfollow.
        AnalyticsTracker.trackEventWithTargets("Case", feedEntry.isFollowed() ? "Unfollow" : "Follow", feedEntry.getId(), Provider2.ALL);
        feedEntry.setFollowsTarget(!feedEntry.isFollowed());
        holder.bindEntry(feedEntry, adapter.allFollowed || adapter.followedIds.contains(feedEntry.getId()));
    }
}
