/*
 * Types an EntriesResponse as one of updates-feed entries, built by copying an existing response.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.api.responses.EntriesResponse;
import net.fenratix.android.utils.ProguardKeepForTesting;

public class UpdatesFeedResponse extends EntriesResponse<UpdatesResourceEntry> {

  @ProguardKeepForTesting
  public UpdatesFeedResponse(EntriesResponse<UpdatesResourceEntry> e) {
    super(e);
  }
}
