/*
 * Adds null-safe reads of the inherited activity field to ResponseReply. Each getter returns null,
 * or 0 for the count, when no activity was delivered.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.api.ActivityType;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class ActivityReply<T> extends ResponseReply<T> {

  public FeedRepository.Counters getCounters() {
    if (activity == null) {
      return null;
    }

    return activity.getCounters();
  }

  public FeedRepository.Promo getPromo() {
    if(activity == null) {
      return null;
    }
    return activity.getPromo();
  }

  /**
   * Counts user cases with comments; a missing activity or missing counters both yield 0.
   */
  public int getCountersCount() {
    if (activity == null || activity.getCounters() == null) {
      return 0;
    }

    return activity.getCounters().getUserCasesWithComments();
  }

}
