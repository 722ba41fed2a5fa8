/*
 * Holds an updates-feed entry whose target is an UpdateTarget, with user ids, join, leave, invite
 * and share permissions, a restriction reason, admin and member counts, and a connection status
 * stored as text.
 */
package net.fenratix.android.feed.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class UpdatesEntry extends GenericEntry<UpdateTarget> {
  private List<String> users;

  /**
   * These are boxed Booleans, so a flag missing from the data stays null rather than false, and
   * callers must check for null before unboxing.
   */
  @SerializedName("can_leave")
  Boolean canChooseToLeave;

  @SerializedName("can_join")
  Boolean canJoin;



  @SerializedName("can_invite")
  Boolean canInvite;

  @SerializedName("can_share")
  Boolean canShare;

  @SerializedName("restricted_reason")
  String restrictedReason;


  private boolean isAdmin;
  private String connectionStatus;

  private List<String> otherMembers;
  private int colleagueMemberCount;
  private int otherMemberCount;
  private int casesCount;

  @Override public List<String> getUserIds() {
    return users;
  }

  /**
   * Converts the stored text into a ConnectionStatus on every read.
   */
  public ConnectionStatus getConnectionStatus() {
    return ConnectionStatus.fromName(connectionStatus);
  }

  public void setConnectionStatus(ConnectionStatus connectionStatus) {
    // Stores the enum's toString text, which getConnectionStatus reads back. The argument must not
    // be null.
    this.connectionStatus = connectionStatus.toString();
  }
}
