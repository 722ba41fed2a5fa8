/*
 * Callbacks through which GroupsSearchPresenter drives the search screen: main and load-more
 * progress, the message line, the result list, filling the search box and logging queries.
 */
package net.fenratix.android.orgs.search;

import java.util.List;

import net.fenratix.android.orgs.models.Group;

interface GroupsSearchView {

    void clearMessage();

    void showSearchPrompt(String type);

    void showNoResults(String type);

    void setSearchQuery(String query);

    void showErrorMessage(String message);

    void hideProgress();

    void showProgress();

    void hideLoadMoreProgress();

    void showGroups(List<Group> institutions);

    void showLoadMoreProgress();

    void trackQuery(String query, String type);

    void hideMessage();
}
