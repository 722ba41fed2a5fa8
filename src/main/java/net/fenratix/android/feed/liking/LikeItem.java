/*
 * Pairs one Like with the User who gave it; the user is null when the reply's user map had no
 * entry for that like's user id.
 */
package net.fenratix.android.feed.liking;

import net.fenratix.android.api.User;
import net.fenratix.android.feed.models.Like;

class LikeItem
{
  private Like like;
  private User user;

  LikeItem(Like like, User user)
  {
    this.like = like;
    this.user = user;
  }

  public Like getLike()
  {
    return like;
  }

  public User getUser()
  {
    return user;
  }
}
