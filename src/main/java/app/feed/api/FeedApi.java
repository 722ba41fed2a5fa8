/*
 * Declares one reactive call that returns a single page of feed entries for a bundle.
 */
package app.feed.api;

import io.reactivex.Observable;

import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.FeedEntriesResponse;

public interface FeedApi {

	Observable<ActivityReply<FeedEntriesResponse>> getFeedEntries(String bundle, int page);
}
