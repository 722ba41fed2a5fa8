/*
 * Holds one like, with its id, user id, subject and creation time; only the id and user id have
 * getters.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class Like {

  String id;
  String userId;
  String subject;
  String createdAt;

  public String getId() {
    return id;
  }

  public String getUserId() {
    return userId;
  }
}
