/*
 * Holds one comment with its text, HTML text, author, like state and timestamps, and orders
 * comments so that the newest comes first.
 */
package net.fenratix.android.feed.models;

import java.util.Date;
import java.util.List;

import net.fenratix.android.api.BaseIdentifiable;

public class Comment extends BaseIdentifiable implements Comparable<Comment> {

  private String body;
  private String bodyHtml;
  /**
   * Defaults to an empty string rather than null when no author is given.
   */
  private String createdBy = "";
  private boolean hasUserLiked;
  private int likeCount;
  private List<Like> latestLikes;
  private Date createdAt;
  private Date updatedAt;

  public Comment(String body) {
    this.body = body;
    // A comment built locally is stamped with the current time, so it sorts among fetched comments
    // by the time it was made.
    this.createdAt = new Date();
  }

  @Override
  public int compareTo(Comment c) {

    Date createdAt = this.createdAt;
    Date otherCreatedAt = c.getCreatedAt();

    // Negating the date comparison puts newer dates first. For example, a comment from 11:00
    // compared with one from 10:00 gives 1 * -1 = -1, so it sorts ahead. A missing date counts as
    // the time of the call.
    return (createdAt == null ? new Date() : createdAt).compareTo(otherCreatedAt == null ? new Date() : otherCreatedAt) * -1;
  }

  public String getBody() {
    return body;
  }

  public String getBodyHtml() {
    return bodyHtml;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public int getLikeCount() {
    return likeCount;
  }

  public boolean getHasUserLiked() {
    return hasUserLiked;
  }

  public void setHasUserLiked(boolean hasUserLiked) {
    this.hasUserLiked = hasUserLiked;
  }

  public void setLikeCount(int likeCount) {
    this.likeCount = likeCount;
  }
}
