/*
 * Adapts a single Listener to the ResultsHolderCallbacks the parent results adapter expects, by
 * forwarding each callback to that listener.
 */
package net.fenratix.android.search;

import android.os.Bundle;

import app.feed.UserConnectViewHolder;
import listeners.MessagePresenter;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.network.NetworkMember;

/**
 * The network members found by a search: a spinner while loading, the members, then a row that
 * invites colleagues.
 */
class MemberListAdapter extends MemberResultsAdapter {

    /**
     * showError, showMessage and onUserClicked, used below, come from the two extended interfaces,
     * so one host object covers messages, user taps and member actions.
     */
    interface Listener extends MessagePresenter, UserConnectViewHolder.UserConnectListener {
        /**
         * A group or institution row was tapped.
         */
        void onNetworkMemberClicked(NetworkMember member);

        void openInvite();
    }

    MemberListAdapter(final Listener listener) {
        super(new ResultsHolderCallbacks() {
            @Override
            public void showErrorMessage(String errorMessage) {
                // Both error callbacks end in the listener's showError, so errors from either path
                // are shown the same way.
                listener.showError(errorMessage);
            }

            @Override
            public void showMessage(String title, String message, String icon, Bundle extras) {
                listener.showMessage(title, message, icon, extras);
            }

            @Override
            public void showError(String errorMessage) {
                listener.showError(errorMessage);
            }

            @Override
            public void onUserClicked(BasicUser user, int position) {
                listener.onUserClicked(user, position);
            }

            @Override
            public void onConnectClick(NetworkMember member) {
                // A connect tap on a member row is reported as a member click, not as a connect
                // action.
                listener.onNetworkMemberClicked(member);
            }

            @Override
            public void onItemClick() {
                // onItemClick carries no item, and it is routed to openInvite.
                listener.openInvite();
            }
        });
    }
}
