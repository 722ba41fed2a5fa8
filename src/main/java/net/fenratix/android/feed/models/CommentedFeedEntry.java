/*
 * Holds a feed entry whose target is a Case, along with its first and latest comments, the related
 * users, alerts and a promo link. toFeedCase copies the entry's target, counts, follow and mute
 * flags, URL and user ids into a new FeedCase. The user ids are taken from the keys of the users
 * map.
 */
package net.fenratix.android.feed.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.HasUsers;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.FeedCase;

public class CommentedFeedEntry extends GenericFeedEntry<Case> implements HasUsers {

  /**
   * Read and written by Gson under the JSON key "alerts"; public, so callers change it directly.
   */
  @Expose
  @SerializedName("alerts")
  public ArrayList<Alerts> alerts;

  protected Comment firstComment;
  protected List<Comment> latestComments;
  protected Map<String, BasicUser> users;
  protected int commentPages = 0;
  private String founderType;
  private PromoLink promoLink;
  private List<String> founders;

  /**
   * Each call builds a new FeedCase from the current values, so later changes to this entry are
   * not reflected in a case built earlier.
   */
  public FeedCase toFeedCase() {
    FeedCase feedCase = new FeedCase(getTarget());
    feedCase.setCommentCount(getCommentCount());
    feedCase.setFollowsTarget(isFollowed());
    feedCase.setFollowerCount(getFollowerCount());
    feedCase.setLastActivityAt(getLastActivityAt());
    feedCase.setViewCount(getViewCount());
    feedCase.setOthersCommentingCount(getOthersCommentingCount());
    feedCase.setOthersFollowingCount(getOthersFollowingCount());
    feedCase.setNewCommentCount(getNewCommentCount());
    feedCase.setColleaguesFollowingCount(getColleaguesFollowingCount());
    feedCase.setMutedTarget(isMutedTarget());
    feedCase.setUrl(getUrl());
    feedCase.setUserIds(getUserIds());

    return feedCase;
  }

  public Comment getFirstComment() {
    return firstComment;
  }

  public List<Comment> getLatestComments() {
    return latestComments;
  }

  public PromoLink getPromoLink() {
    return promoLink;
  }

  @Override
  public Map<String, BasicUser> getUsers() {
    return users;
  }

  @Override
  public List<String> getUserIds() {
    // Returns a new list of the map's keys on every call, so changes to the returned list do not
    // alter users. Returns null when there is no users map.
    if (users != null) return new ArrayList<>(users.keySet());
    else return null;
  }
}
