/*
 * Reply to profile preparation, carrying a profile token, whether group membership changed, and a
 * SplashScreenInfo resource, each exposed only through a getter.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.api.models.SplashScreenInfo;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class ProfilePrepareReply extends Reply {
  private boolean groupMembershipChanged;
  private String profileToken;
  private SplashScreenInfo resource;

  public boolean isGroupMembershipChanged() {
    return groupMembershipChanged;
  }

  public String getProfileToken() {
    return profileToken;
  }

  public SplashScreenInfo getResource() {
    return resource;
  }
}
