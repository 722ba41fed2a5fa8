package net.fenratix.android.api.responses;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.feed.models.ConnectionUpdate;

public class ConnectionReply extends ActivityReply<Void> {
  private String connectionStatus;

  @SerializedName("update")
  public ConnectionUpdate updateItem;

  /**
   * The connection state the server reports after the request; NOT_CONNECTED when it sends none.
   */
  public ConnectionStatus getStatus() {
    return ConnectionStatus.fromName(connectionStatus);
  }
}
