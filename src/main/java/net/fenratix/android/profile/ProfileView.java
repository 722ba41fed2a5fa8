/*
 * Callbacks through which the profile screen learns of case updates, section loads and updates,
 * errors, messages, role, status, connection and follow changes.
 */
package net.fenratix.android.profile;

import app.feed.promo.BaseProfileView;

import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.cases.models.Case;

interface ProfileView extends BaseProfileView {
    void onCaseUpdated(Case updatedCase, int position);

    void onInviteToCase(BaseCase item);

    void onLoadMore();

    void onShowError(String error);

    void onShowMessage(String message);

    void onSectionsLoaded(ProfileCaseSections sections);

    void onSectionsUpdated(ProfileCaseSections sections);

    /**
     * The default does nothing, so implementers override it only when they show the role.
     */
    default void onRoleChanged(String role) {
    }

    void onStatusMessage(String statusMessage);

    /**
     * rejected reports whether the connection was refused; connect is passed as given.
     */
    void onConnectionStatusChanged(ConnectionStatus connectionStatus, boolean connect, boolean rejected);

    void onFollowChanged(FollowReply reply);
}
