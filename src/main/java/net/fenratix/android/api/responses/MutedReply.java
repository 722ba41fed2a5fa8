/*
 * A Reply carrying the muted flag alongside the base status fields.
 */
package net.fenratix.android.api.responses;

public class MutedReply extends Reply {
  boolean muted;

  public boolean isMuted() {
    return muted;
  }
}
