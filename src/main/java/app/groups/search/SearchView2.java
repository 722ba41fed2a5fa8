/*
 * Callbacks the presenter uses to drive a screen: progress, results, error text and search
 * analytics.
 */
package app.groups.search;

import java.util.List;

import net.fenratix.android.orgs.models.Group;

interface SearchView2 {

    void hideProgress();
    void showProgress();
    void showGroups(List<Group> institutions);
    void showError(String error);
    void trackSearch(String search, String kind);
}
