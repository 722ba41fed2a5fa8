/*
 * Callbacks that FeedEntryPresenter drives on back: showLoading and hideLoading bracket the group
 * fetch, and one of the open methods then follows.
 */
package net.fenratix.android.feed;

import net.fenratix.android.orgs.models.GroupEntry;

/**
 * The screen of a single feed entry, as its presenter sees it: going back from it can lead to the
 * groups feed or to the group or institution the entry was posted in.
 */
public interface FeedEntryView {

    void showLoading();

    void hideLoading();

    void openGroupsFeed();

    void openGroupDetails(GroupEntry group);

    void openInstitutionDetails(GroupEntry institution);
}
