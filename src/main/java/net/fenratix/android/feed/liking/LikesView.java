/*
 * Callbacks through which LikesPresenter delivers pages of like items or reports a load failure.
 */
package net.fenratix.android.feed.liking;

import java.util.Collection;

interface LikesView
{
  void showLikes(Collection<LikeItem> likes);

  void showError();
}
