/*
 * Screen contract for pending requests. It covers the loading, list, empty and error states,
 * messages for accepted requests and joined groups or institutions, navigation to users, groups
 * and profiles, and the RequestLoader the presenter reads the list from.
 */
package net.fenratix.android.network.requests;

import java.util.List;

import loaders.RequestLoader;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.orgs.models.Group;

/**
 * The older pending-requests screen that {@link RequestsPresenter} fills; the request rows report
 * their taps and connection results here too.
 */
interface RequestsView {

    void showError(Throwable err);

    void showRequests(List<RequestItem> requests);

    void showLoading();

    void clearList();

    void showNoRequests();

    void showConnectionError();

    void showRequestAccepted();

    void showJoinedGroup();

    void showJoinedInstitution();

    void onUserSelected(BasicUser user);

    void openGroup(Group group);

    void openInstitution(Group group);

    void openProfile(Object userId);

    RequestLoader getLoader();
}
