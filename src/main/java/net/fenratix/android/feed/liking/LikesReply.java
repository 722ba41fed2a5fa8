/*
 * Paginated reply of likes that also carries a map from user id to User, which is used to resolve
 * who gave each like.
 */
package net.fenratix.android.feed.liking;

import java.util.Map;

import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.feed.models.Like;

public class LikesReply extends ResultPaginatedReply<Like>
{
  Map<String, User> users;

  public Map<String, User> getUsers()
  {
    return users;
  }
}
