/*
 * Common base for entry-list and target responses: timing fields plus a string-keyed user map
 * exposed through HasUsers.
 */
package net.fenratix.android.api.responses;

import java.util.Date;
import java.util.Map;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.HasUsers;

public abstract class BaseResponse implements HasUsers {
  public Date generatedAt;
  public Date loadedAt;
  public float loadedIn;
  protected Map<String, BasicUser> users;

  public BaseResponse() {
  }

  @Override
  public Map<String, BasicUser> getUsers() {
    return users;
  }
}
