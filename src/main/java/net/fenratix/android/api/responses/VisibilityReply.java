/*
 * A Reply carrying a single visible flag alongside the base status fields.
 */
package net.fenratix.android.api.responses;

public class VisibilityReply extends Reply {

  private boolean visible;

  public boolean isVisible() {
    return visible;
  }
}
