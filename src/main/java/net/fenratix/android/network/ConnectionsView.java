/*
 * Callbacks the presenter uses to show a loaded list or an error message and to open a picked
 * profile, plus the screen's VerificationHelper.
 */
package net.fenratix.android.network;

import java.util.List;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.base.verify.VerificationHelper;

/**
 * The connection list screen that {@link ConnectionsPresenter} fills.
 */
interface ConnectionsView {

    void onConnectionsLoaded(List<BasicUser> connections);

    void showError(String error);

    VerificationHelper getVerifier();

    /**
     * The id is the picked user's id.
     */
    void openProfile(Object id);
}
