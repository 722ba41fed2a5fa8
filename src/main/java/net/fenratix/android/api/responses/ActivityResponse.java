/*
 * Holds the feed activity summary from an API response. getCounters returns null, and each count
 * getter returns zero, when the summary or its counters object is absent.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.feed.FeedManager;
import net.fenratix.android.utils.ProguardKeep;

/**
 * Result for the feed activity summary
 */
@ProguardKeep
public class ActivityResponse<T> extends Resource<T> {
	private FeedManager.ActivityCounters activity;

	public FeedManager.Counters getCounters()
	{
		return activity == null? null : activity.getCounters();
	}

	/**
	 * Primary, secondary and tertiary map to new comments, cases with comments and total comments.
	 */
	public int getPrimaryCount() {
		return activity != null && activity.getCounters() != null? activity.getCounters().getNewCommentsCount() : 0;
	}

	public int getSecondaryCount() {
		return activity != null && activity.getCounters() != null? activity.getCounters().getCasesWithCommentsCount() : 0;
	}

	public int getTertiaryCount() {
		return activity != null && activity.getCounters() != null? activity.getCounters().getTotalCommentsCount() : 0;
	}

}
