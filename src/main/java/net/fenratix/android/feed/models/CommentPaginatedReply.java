/*
 * Holds one page of comments together with a users map, which it exposes through HasUsers.
 */
package net.fenratix.android.feed.models;

import java.util.Map;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.HasUsers;
import net.fenratix.android.api.responses.ResultPaginatedReply;

public class CommentPaginatedReply extends ResultPaginatedReply<Comment> implements HasUsers{

  public CommentPaginatedReply() {
  }

  private String id;
  /**
   * Package-private and without a setter, so it is filled only through deserialization or by
   * same-package code.
   */
  Map<String,BasicUser> users;

  @Override
  public Map<String,BasicUser> getUsers() {
    return users;
  }
}
