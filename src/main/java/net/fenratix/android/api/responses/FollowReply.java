/*
 * A Reply carrying a single following flag alongside the base status fields.
 */
package net.fenratix.android.api.responses;

public class FollowReply extends Reply {
  private boolean following;

  public boolean isFollowing() {
    return following;
  }
}
