/*
 * Implemented by the search screen; the presenter calls these methods while it holds the view.
 */
package net.fenratix.android.orgs.search;

import java.util.List;

import net.fenratix.android.orgs.models.Group;

/**
 * The group or institution search screen as its presenter drives it.
 */
interface GroupSearchView {

    /**
     * Shown when a non-empty search starts, and hidden after each reply or failure.
     */
    void showProgress();

    void hideProgress();

    /**
     * Receives all results gathered so far, not only the newest page.
     */
    void showGroups(List<Group> groups);

    /**
     * A search was started; the first argument is sent as the event label.
     */
    void trackQuery(String query, String type);
}
