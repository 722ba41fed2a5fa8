/*
 * Presents a response of UpdatesResourceEntry items as a group updates response by handing an
 * existing EntriesResponse to the superclass constructor.
 */
package net.fenratix.android.orgs.models;

import net.fenratix.android.api.responses.EntriesResponse;
import net.fenratix.android.feed.models.UpdatesResourceEntry;
import net.fenratix.android.utils.ProguardKeepForTesting;

public class GroupUpdatesResponse extends EntriesResponse<UpdatesResourceEntry> {

    @ProguardKeepForTesting
    public GroupUpdatesResponse(EntriesResponse<UpdatesResourceEntry> r) {
        super(r);
    }
}
