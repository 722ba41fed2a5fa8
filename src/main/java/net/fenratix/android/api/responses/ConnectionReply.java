package net.fenratix.android.api.responses;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.feed.models.ConnectionUpdate;

public class ConnectionReply extends ActivityReply<Void> {
  private String connectionStatus;

  @SerializedName("update")
  public ConnectionUpdate updateItem;
}
