package net.fenratix.android.feed.cases.main;

import mvp.BaseView;

import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.repo.FeedRepository;

import ui.LoadingView;

/**
 * A feed screen as its presenter sees it: the base view, the repository's counters callback and
 * the loading indicator, plus the feed's own callbacks. Feeds without counters ignore them.
 */
public interface FeedView extends BaseView, FeedRepository.CountersListener, LoadingView {

  /**
   * Feeds without a counter badge ignore it.
   */
  default void showBadgeCount(int count) {
  }

  @Override
  default void onCountersChanged(FeedRepository.Counters counters) {
  }

  void onFeedLoaded(ActivityReply<FeedEntriesResponse> response);

  /**
   * A feed entry was tapped: a case opens its details, any other target its URL.
   */
  void onTargetClicked(Object item);

  /**
   * Opens the create post screen to edit the case.
   */
  void openCreatePost(Case aCase);

  /**
   * A case of the feed changed elsewhere; the rows are refreshed when next bound.
   */
  void onDataChanged(String method);

  void onLoadError(String errorMessage);

  void onCommentPosted(ResponseReply<CommentedFeedEntry> commentedFeedEntryResponseReply);

  void onConnectionFailed();

  void showUnverifiedAccount();

  void showDocumentApproved();

  void showDocumentRejected();

  void showAddPhoneSnackbar();

  void showUnverifiedEmailPrompt(boolean unverifiedEmailHasChanged);

  void onSupportingDocumentUploaded(boolean unverifiedEmailHasChanged);

  void showRefreshing();

  void hideRefreshing();

  /**
   * Clears the feed and loads its first page again.
   */
  void reloadFeed();

  /**
   * Pull to refresh: loads the first page again.
   */
  void refreshFeed();
}
