package net.fenratix.android.feed.cases.main;

import mvp.BaseView;

import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.feed.repo.FeedRepository;

/**
 * Combines the base view with the repository's counters callback, so implementers must handle
 * both.
 */
public interface FeedView extends BaseView, FeedRepository.CountersListener {

  void showVoteResult(int voteResult);

  void onFeedLoaded(ActivityReply<FeedEntriesResponse> response);
}
