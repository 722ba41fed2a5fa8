/*
 * Concrete paginated entries response whose items are FeedEntry objects, with the inherited user
 * map.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.api.HasUsers;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class FeedEntriesResponse extends EntriesResponse<FeedEntry> implements HasUsers {
}
