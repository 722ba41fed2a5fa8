/*
 * Holds a map of string keys to arbitrary values; setBranch stores the caller's map itself.
 */
package net.fenratix.android.api.models;

import java.util.HashMap;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class ProfilePreparationInfo {

  private HashMap<String, Object> branch;

  public void setBranch(HashMap<String, Object> mBranch) {
    branch = mBranch;
  }
}
