/*
 * Accumulates state across pages of likes: the case and comment ids used for requests, every like
 * received so far, a user map merged from each reply, and the page count from the latest reply.
 * toItems joins likes to users by user id.
 */
package net.fenratix.android.feed.liking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenratix.android.api.User;
import net.fenratix.android.feed.models.Like;

class LikesDataStore
{
  private String caseId;
  private String commentId;
  private List<Like> likes;
  private Map<String, User> usersById;
  /**
   * -1 means no reply has arrived yet. Until this is set, LikesPresenter.loadMore lets any page
   * through.
   */
  private int lastPage = -1;

  void addUsers(Map<String, User> users)
  {
    if (usersById == null)
    {
      usersById = new HashMap<>();
    }
    usersById.putAll(users);
  }

  public String getCaseId()
  {
    return caseId;
  }

  String getCommentId()
  {
    return commentId;
  }

  List<Like> getLikes()
  {
    return this.likes;
  }

  Collection<LikeItem> toItems(List<Like> likes)
  {
    List<LikeItem> result = new ArrayList<>();
    for (Like like : likes)
    {
      // A like whose user id is not in the map yields an item with a null user, which
      // UserRowPresenter shows as an unknown user.
      result.add(new LikeItem(like, usersById.get(like.getUserId())));
    }
    return result;
  }

  int getLastPage()
  {
    return lastPage;
  }

  public void setCaseId(String caseId)
  {
    this.caseId = caseId;
  }

  void setCommentId(String commentId)
  {
    this.commentId = commentId;
  }

  void addLikes(List<Like> likes)
  {
    if (this.likes == null)
    {
      this.likes = new ArrayList<>();
    }
    this.likes.addAll(likes);
  }

  void setLastPage(int pages)
  {
    lastPage = pages;
  }

  void putUser(User user)
  {
    usersById.put(user.getId(), user);
  }
}
