/*
 * Reply fields for a like action: the item id, its like count, whether the user has liked it, and
 * the latest likes.
 */
package net.fenratix.android.feed.liking;

import java.util.List;

import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.feed.models.Like;

public class PostLikeReply extends Reply
{

  String id;
  int likeCount;
  boolean hasUserLiked;
  List<Like> latestLikes;

  public int getLikeCount()
  {
    return likeCount;
  }

  public boolean getHasUserLiked()
  {
    return hasUserLiked;
  }
}
