/*
 * View contract GroupMemberPresenter drives for one members-list row: a description or subtitle, a
 * user, and the connect button with its connecting, pending, connected and error states.
 */
package net.fenratix.android.orgs.details.info;

import net.fenratix.android.api.BasicUser;

import app.feed.promo.PresenterView;

interface GroupInfoView extends PresenterView {
    void showDescription(String description);

    void bindUser(BasicUser user);

    void showSubtitle(String subtitle);

    void showConnectError();

    void hideConnectStatuses();

    void showConnecting();

    void showConnected();

    void hideConnecting();

    void hideConnectButton();

    void showConnectButton();

    void requestConnect(String id);

    void showPending();

    void showPendingState();
}
