/*
 * Adds paging and refresh to GroupMembersPresenter by counting the requested page here and handing
 * each number to the parent's loadPage.
 */
package net.fenratix.android.orgs.details.info;

import net.fenratix.android.orgs.details.GroupDetailsActivity;

/**
 * The group's member list for the members tab: the member list of GroupMembersPresenter, asked for
 * page by page as the list scrolls, and rebuilt on refresh.
 */
class GroupDetailsPresenter extends GroupMembersPresenter {

    // The last member page asked for
    private int page = 1;

    GroupDetailsPresenter(String groupEntryJson, GroupDetailsActivity activity) {
        super(groupEntryJson, activity);
    }

    /**
     * The list scrolled near its end; the next page is asked for.
     */
    void loadMore(int currentTotalItemCount) {
        // Example: after the first page, the first call asks for page 2 and the next call for page
        // 3.
        page++;
        loadPage(page);
    }

    void refresh() {
        page = 1;
        disposables.clear();
        initialize();
    }
}
