/*
 * Base for responses about one target object of type T, with its case count and a connection
 * status.
 */
package net.fenratix.android.api.responses;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.api.ConnectionStatus;

public abstract class TargetResponse<T> extends BaseResponse {
  /**
   * Accepts either the cases_count key or the alternate case_count key from JSON.
   */
  @SerializedName(alternate = "case_count", value = "cases_count")
  protected int caseCount;
  protected T target;
  @SerializedName("connection_status")
  String connectionStatus;

  /**
   * Converts the raw status string on every call rather than caching the result.
   */
  public ConnectionStatus getConnectionStatus() {
    return ConnectionStatus.fromName(connectionStatus);
  }

  public T getTarget() {
    return target;
  }

  public void setConnectionStatus(String connectionStatus) {
      this.connectionStatus = connectionStatus;
  }
}
