/*
 * Callbacks that NetworkPresenter sends its results to, a picked-item callback that takes a
 * member, user or id as a plain Object, and the ConnectionHelper through which the presenter's
 * connect calls go.
 */
package net.fenratix.android.network;

import java.util.List;

import jh.ConnectionHelper;

import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResultPaginatedReply;

/**
 * The network screen that {@link NetworkPresenter} fills.
 */
interface NetworkView {

    /**
     * The first page of the user's connections; the screen shows their total.
     */
    void onUsersLoaded(ResultPaginatedReply<User> response);

    /**
     * Users the current user might know.
     */
    void onSuggestionsLoaded(List<User> members);

    /**
     * A member, user or user id was picked.
     */
    void onItemSelected(Object item);

    ConnectionHelper getHelper();

    void showError(String message);
}
