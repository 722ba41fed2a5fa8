/*
 * Holds a connection update resource, a subtitle, a score and display flags on top of an
 * UpdateTarget, and hashes by subtitle and title.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.orgs.details.ConnectionUpdateResource;

public class ConnectionUpdate extends UpdateTarget {

  private ConnectionUpdateResource resource;
  private boolean isHidden;
  private String targetId;
  private String subTitle;
  private Double score;
  private boolean roundImage;

  @Override
  public int hashCode() {
    // Concatenation turns a null subTitle or title into the text "null", so this does not throw on
    // missing values.
    return (subTitle + getTitle()).hashCode();
  }

  protected ConnectionUpdate() {
    // Passes null to the UpdateTarget constructor.
    super(null);
  }
}
