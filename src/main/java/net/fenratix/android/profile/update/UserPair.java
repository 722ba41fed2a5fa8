/*
 * Keeps two User references in fixed first and second slots, plus a package-visible changed flag
 * that the constructor starts at false.
 */
package net.fenratix.android.profile.update;

import net.fenratix.android.api.User;

/**
 * Holds two users.
 */
public class UserPair {
  private User firstUser;
  private User secondUser;
  boolean changed;

  UserPair(User firstUser, User secondUser) {
    this.firstUser = firstUser;
    this.secondUser = secondUser;
    changed = false;
  }
  public User getFirstUser() {
    return firstUser;
  }
  public User getSecondUser() { return secondUser; }
}
